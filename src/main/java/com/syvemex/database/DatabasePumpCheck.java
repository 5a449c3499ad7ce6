/*
 * Holds one pump-check record of seven values and converts it between an Android Parcel, a JSON
 * stream, an SQLite row and requests to a remote PHP endpoint. Local storage uses the PumpCheck
 * table. There, insert, update, drop, get and has match rows by HashKey, and the Cursor
 * constructor reads columns in the order getCursorArray lists them. Remote access goes through the
 * nested Query AsyncTask. A constructor picks an operation code, doInBackground posts a named call
 * to DatabasePumpCheck.php and returns a list or null, and the static sync methods start a new
 * task each time and block on its result.
 */
package com.syvemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.syvemex.utilities.ViewUtils;

import java.net.URL;
import java.util.ArrayList;

//===========================================================================
///
/// <summary>
/// The {@code DatabasePumpCheck} is a database container. 
/// </summary>
//
//===========================================================================
//
public class DatabasePumpCheck implements Parcelable
{
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// The 'id' for the row.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //
    public int               id;           
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// The 'checktime' for the row.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //  
    public String            checktime;    
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// The 'discharge' for the row.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //  
    public int               discharge;    
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// The 'rpm' for the row.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //  
    public int               rpm;          
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// The 'tempature' for the row.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //  
    public int               tempature;    
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// The 'oilpresure' for the row.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //  
    public int               oilpresure;   
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// The 'hashkey' for the row.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //  
    public long              hashkey;      
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Creates the object from 'nothing'.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //
    public DatabasePumpCheck()
    { 
        // Starts every field from a known baseline: numbers are zero and checktime is an empty
        // string rather than null until something sets it.
        _defaultValues();
    }    
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Creates the object from another object.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //    
    public DatabasePumpCheck(DatabasePumpCheck rhs)
    { 
        // Copies field by field. Every field is a primitive or a String, so later changes to one
        // object's fields do not show in the other. A null rhs throws NullPointerException here.
        id = rhs.id;                        
        checktime = rhs.checktime;          
        discharge = rhs.discharge;          
        rpm = rhs.rpm;                      
        tempature = rhs.tempature;          
        oilpresure = rhs.oilpresure;        
        hashkey = rhs.hashkey;              
    }
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Sets the object to the default values.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //
    private void _defaultValues()
    { 
        // Also used by the JsonReader constructor, so any field absent from the JSON keeps exactly
        // these values.
        id = 0;                             
        checktime = "";                     
        discharge = 0;                      
        rpm = 0;                            
        tempature = 0;                      
        oilpresure = 0;                     
        hashkey = 0;                        
    }      
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Reads the object from the Parcel.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //
    private DatabasePumpCheck(Parcel in)
    { 
        // Reads must follow exactly the order and types written by writeToParcel: an int, a
        // String, four ints, then a long. A field added in one place but not the other shifts
        // every later read onto the wrong value.
        id = in.readInt();                  
        checktime = in.readString();        
        discharge = in.readInt();           
        rpm = in.readInt();                 
        tempature = in.readInt();           
        oilpresure = in.readInt();          
        hashkey = in.readLong();            
    }
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Reads the object from the json object.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //    
    public DatabasePumpCheck(JsonReader read)
    {                                 
        // Defaults come first because the loop below sets only the fields whose names appear. If
        // parsing fails part way, the fields not yet reached also keep these defaults.
        _defaultValues();
       
        try 
        {                        
            // Expects the reader to be positioned at the start of a JSON object. Reading consumes
            // the whole object through its closing brace, so a caller walking an array can
            // construct one record per element.
            read.beginObject();      
            
            while ( read.hasNext() )                 
            {                                                        
                String name = read.nextName();
                // Names are matched case-sensitively. They are the same keys writeToJson emits,
                // plus "ID", which only this reader accepts.
                switch ( name )  
                {     
                    case("ID"):                          
                        // nextInt throws if the value does not fit an int, for example 3.5 or
                        // 3000000000. Control then jumps to the catch, and every field after this
                        // one stays at its default.
                        id = read.nextInt();  
                        break;        
                    case("CheckTime"):                          
                        checktime = read.nextString();  
                        break;        
                    case("Discharge"):                          
                        discharge = read.nextInt();  
                        break;        
                    case("RPM"):                          
                        rpm = read.nextInt();  
                        break;        
                    case("Tempature"):                          
                        tempature = read.nextInt();  
                        break;        
                    case("OilPresure"):                          
                        oilpresure = read.nextInt();  
                        break;        
                    case("HashKey"):                          
                        // The hash key is read with nextLong so that it covers the full 64-bit
                        // range used in the local table lookups.
                        hashkey = read.nextLong();  
                        break;        
                    default:     
                        // An unknown key is skipped together with its whole value, including
                        // nested objects or arrays, so extra server fields do not stop the parse.
                        read.skipValue();        
                    }   
            }    
                         
            read.endObject();                           
        }     
        catch(Exception e)                           
        {                                            
            // Errors are only logged. The constructor still returns an object, so a caller cannot
            // tell a failed parse from a record whose values really are all defaults.
            ViewUtils.LogException(e);            
        }                                     
                                            
    }
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Returns the content description flags, just 0.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //        
    @Override
    public int describeContents() 
    { 
        // Nothing special such as a file descriptor is written into the parcel, so no content
        // flags are reported.
        return 0; 
    }

   //-------------------------------------------------------------------------
   //
   // This is where the object is created for Parcble.
   //
   //-------------------------------------------------------------------------
   //
   public static final Parcelable.Creator<DatabasePumpCheck> CREATOR = new Creator<DatabasePumpCheck>() 
   {
       @Override
       public DatabasePumpCheck createFromParcel(Parcel in) 
       {
            // Android rebuilds the object through this CREATOR when unparcelling. It delegates to
            // the private Parcel constructor, which is why that constructor does not need to be
            // public.
            return new DatabasePumpCheck(in);
       }

       @Override
       public DatabasePumpCheck[] newArray(int size) 
       {
           // Called by the framework when unparcelling arrays; the elements of the new array start
           // out null.
           return new DatabasePumpCheck[size];
       }
   };    
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Writes the object to Parcle.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //            
    @Override
    public void writeToParcel(Parcel dest, int _flags) 
    {
        // This write order defines the parcel layout and must stay identical to the reads in the
        // Parcel constructor.
        dest.writeInt(id);    
        dest.writeString(checktime);    
        dest.writeInt(discharge);    
        dest.writeInt(rpm);    
        dest.writeInt(tempature);    
        dest.writeInt(oilpresure);    
        dest.writeLong(hashkey);    
    }    
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Converts the object into JSON.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //       
    public void writeToJson(JsonWriter write)
    { 
        try
        {
            // Writes a single JSON object. The caller owns the writer and any enclosing array or
            // document structure around it.
            write.beginObject();
            
            // Keys must match the switch cases in the JsonReader constructor, or the value is lost
            // on a round trip. ID is not emitted, so an object read back from this output has id
            // 0.
            write.name("CheckTime").value(checktime);       
            write.name("Discharge").value(discharge);       
            write.name("RPM").value(rpm);                   
            write.name("Tempature").value(tempature);       
            write.name("OilPresure").value(oilpresure);     
            write.name("HashKey").value(hashkey);           
            
            write.endObject();
        }
        catch(Exception e)
        {
            // If writing fails part way, the stream may hold a half-written object. The exception
            // is only logged and not rethrown.
            ViewUtils.LogException(e);
        }
    }
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Reads the object from the SQL query results.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //    
    public DatabasePumpCheck(Cursor in)
    { 
        // Reads columns by position, not by name, so the cursor must have been queried with
        // getCursorArray() as its projection: index 0 is ID through index 6 HashKey. If that array
        // is reordered without these indexes, a value such as RPM lands in discharge.
        id = in.getInt(0);
        checktime = in.getString(1);
        discharge = in.getInt(2);
        rpm = in.getInt(3);
        tempature = in.getInt(4);
        oilpresure = in.getInt(5);
        hashkey = in.getLong(6);
    }
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Writes the values into the SQlite container.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //    
    public void writeToContent(ContentValues write)
    {   
        // Keys are the column names of the PumpCheck table. ID is not put, so inserts and updates
        // built from these values leave the ID column out of the statement.
        write.put("CheckTime", checktime);
        write.put("Discharge", discharge);
        write.put("RPM", rpm);
        write.put("Tempature", tempature);
        write.put("OilPresure", oilpresure);
        write.put("HashKey", hashkey);
    }
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Gets the SQLite entries.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //
    public static String[] getCursorArray()
    {
        // Projection used by get and getArray. Its order fixes the indexes that the Cursor
        // constructor reads, so the two must change together.
        String[] set = new String[7];

        set[0] = "ID";
        set[1] = "CheckTime";
        set[2] = "Discharge";
        set[3] = "RPM";
        set[4] = "Tempature";
        set[5] = "OilPresure";
        set[6] = "HashKey";

        return(set);
    }

   //-------------------------------------------------------------------------
   ///
   /// <summary>
   /// Query class for the Database.
   /// </summary>
   //
   //-------------------------------------------------------------------------
   //
   static public class Query extends AsyncTask<DatabasePumpCheck, DatabasePumpCheck, ArrayList<DatabasePumpCheck> >
   {  
       /**
        * The code chosen by a constructor selects which remote call doInBackground makes. A code
        * that matches none of its branches makes no request and returns null.
        */
       static final int INSERT_ARRAY = 0;
       static final int INSERT_OBJ   = 1;            
       static final int UPDATE_OBJ   = 3;            
       static final int DROP_OBJ     = 4; 
       static final int HAS_ID       = 5;    
       static final int GET_ARRAY    = 6;        
       static final int GET_OBJ      = 7;           
       
       Context  m_context;        
       int m_code;
       /**
        * m_id carries the record id for DROP_OBJ, GET_OBJ and HAS_ID. Constructors that take no id
        * set it to -1.
        */
       int m_id;
                
       /**
        * m_error collects every reply that starts with "Error:", one per line. m_inError stays
        * true once set, so a single error marks the whole task as failed.
        */
       private String m_error = "";
       private boolean m_inError;       
       /**
        * m_object is the record sent by INSERT_OBJ and UPDATE_OBJ. m_result is what doInBackground
        * returns, and therefore what get() hands back to the sync wrappers.
        */
       private DatabasePumpCheck m_object;        
       private ArrayList<DatabasePumpCheck> m_array;           
       private ArrayList<DatabasePumpCheck> m_result;              

        //-------------------------------------------------------------------------
        ///
        /// <summary>
        /// Creates the object to run the background methods.
        /// </summary>
        //
        //-------------------------------------------------------------------------
        //        
       private Query(Context ctx, ArrayList<DatabasePumpCheck> objects, int code)
       {
           // All constructors are private, so tasks are created only inside this class, through
           // the static sync methods.
           _setDefaults(ctx, -1, code, null, objects);
           m_inError       = false;
       }
       
        //-------------------------------------------------------------------------
        ///
        /// <summary>
        /// Creates the object to run the background methods.
        /// </summary>
        //
        //-------------------------------------------------------------------------
        //                 
       private Query(Context ctx, DatabasePumpCheck object, int code)
       {
           _setDefaults(ctx, -1, code, object, null);
           m_inError       = false;
       } 
       
        //-------------------------------------------------------------------------
        ///
        /// <summary>
        /// Creates the object to run the background methods.
        /// </summary>
        //
        //-------------------------------------------------------------------------
        //                 
       private Query(Context ctx, int id, int code)
       {
           // Used for the operations that send only an id: drop, get by id, and the existence
           // check.
           _setDefaults(ctx, id, code, null, null);
           m_inError       = false;
       }   
       
        //-------------------------------------------------------------------------
        ///
        /// <summary>
        /// Creates the object to run the background methods.
        /// </summary>
        //
        //-------------------------------------------------------------------------
        //                 
       private Query(Context ctx,int code)
       {
           // Used for GET_ARRAY, which sends no argument.
           _setDefaults(ctx, -1, code, null, null);
           m_inError       = false;
       }                
      
        //-------------------------------------------------------------------------
        ///
        /// <summary>
        /// Sets the baseline values. Used for constructors.
        /// </summary>
        //
        //-------------------------------------------------------------------------
        //
       private void _setDefaults(Context ctx, int id, int code, DatabasePumpCheck object, ArrayList<DatabasePumpCheck> objects)
       {
           // One shared assignment so that all four constructors start from the same state. Slots
           // a constructor has no value for are set to null or -1.
           m_id       = id;                 
           m_code     = code;  
           m_array    = objects;           
           m_object   = object;     
           m_context  = ctx;      
           m_result   = null;          
           m_inError  = false;
       }  
       
        //-------------------------------------------------------------------------
        ///
        /// <summary>
        /// Pre background work.
        /// </summary>
        //
        //-------------------------------------------------------------------------
        //       
       @Override
       protected void onPreExecute() 
       {
           super.onPreExecute();
       }
       
        //-------------------------------------------------------------------------
        ///
        /// <summary>
        /// Background work done here.
        /// </summary>
        //
        //-------------------------------------------------------------------------
        //
       @Override
       protected ArrayList<DatabasePumpCheck> doInBackground(DatabasePumpCheck... args) 
       {                
           // Reset first, so null is the answer for every failure, for the write operations, and
           // for any code without a branch.
           m_result = null;                
           try                    
           {
               // The request body is built up argument by argument. First comes "call", naming the
               // server function, then "a1" as its single argument when the operation needs one.
               String data="";

               if( m_code == INSERT_OBJ )                    
               {                          
                   // Serialises m_object to JSON and posts it. The reply is checked only for
                   // errors and m_result stays null, so the caller receives no outcome from an
                   // insert.
                   data = SyncUtils.addArg(data, "call", "insertPumpCheck", false);   
                   data = SyncUtils.addArg(data, "a1", JsonPumpCheck.writeObject(m_object),  true);                 
                   errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER+"DatabasePumpCheck.php"), data));                           
               }     
               else if( m_code == UPDATE_OBJ )                    
               {                          
                   data = SyncUtils.addArg(data, "call", "updatePumpCheck", false);   
                   // Same request shape as the insert branch, under a different call name; again
                   // no result is returned.
                   data = SyncUtils.addArg(data, "a1", JsonPumpCheck.writeObject(m_object),  true);                 
                   errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER+"DatabasePumpCheck.php"), data));                           
               }     
               else if( m_code == DROP_OBJ )                    
               {                          
                   data = SyncUtils.addArg(data, "call", "dropPumpCheck", false);   
                   // The id is sent as plain decimal text; for example, 42 becomes "42".
                   data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id),  true);                 
                   errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER+"DatabasePumpCheck.php"), data));                           
               }     
               else if( m_code == GET_OBJ )                    
               {                          
                   data = SyncUtils.addArg(data, "call", "getPumpCheck", false);   
                   data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id),  true);                 
                   String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER+"DatabasePumpCheck.php"), data);                           
                   
                   // The reply is checked before parsing. A reply starting with "Error:" sets the
                   // error flag, and an empty reply is not parsed. Only a successfully parsed,
                   // non-null object becomes a one-element list, which syncGetPumpCheck then
                   // unpacks.
                   errorCheck(res);                                                
                   if( (!res.isEmpty()) && (!hasError()) )                        
                   {                                               
                       DatabasePumpCheck obj = JsonPumpCheck.readObject(res);                                                                           
                       if(obj != null)                            
                       {                              
                           m_result = new ArrayList();     
                           m_result.add(obj);                   
                       }                        
                   }     
               }     
               else if( m_code == GET_ARRAY )                    
               {                          
                   data = SyncUtils.addArg(data, "call", "getPumpCheckArray", false);   
                   // No "a1" argument is added, so the request carries no filter.
                   String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER+"DatabasePumpCheck.php"), data);                           
                   
                   errorCheck(res);                                                
                   if( (!res.isEmpty()) && (!hasError()) )                        
                   {                               
                       // m_result is whatever readArray returns, so it may be null or empty as
                       // well as filled.
                       m_result = JsonPumpCheck.readArray(res);                                                                                      
                   }     
               }                                  
               else if( m_code == HAS_ID )                    
               {                          
                   data = SyncUtils.addArg(data, "call", "hasPumpCheck", false);   
                   data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id),  true);                 
                   String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER+"DatabasePumpCheck.php"), data);                           
                   
                   errorCheck(res);                                                
                   if( (!res.isEmpty()) && (!hasError()) )                        
                   {                               
                       // For HAS_ID the reply's content is not parsed. Any non-empty reply that is
                       // not an error becomes an empty but non-null list, and syncHasPumpCheck
                       // treats non-null as found. For example, "Error: none" yields null and
                       // false, while "1" yields an empty list and true.
                       m_result = new ArrayList();                                                                                    
                   }     
               }                         
           }                
           catch(Exception e)                
           {   
               // Any exception, such as a malformed URL or a network failure, is logged here. The
               // method then returns m_result as it stood, normally still null.
               ViewUtils.LogException(e);
           }                                
           
           return(m_result);                    
       }
       
        //-------------------------------------------------------------------------
        ///
        /// <summary>
        /// Post background work done here.
        /// </summary>
        //
        //-------------------------------------------------------------------------
        //       
       @Override
       protected void onPostExecute(ArrayList<DatabasePumpCheck> result) 
       {                
           // Nothing is done on the main thread after completion; callers receive the result by
           // waiting on get() instead.
           super.onPostExecute(result);            
       }     
       
        //-------------------------------------------------------------------------
        ///
        /// <summary>
        /// Checks for an error.
        /// </summary>
        //
        //-------------------------------------------------------------------------
        //           
       void errorCheck(String str)            
       {                                       
           // Only replies that begin exactly with "Error:" count as failures; other text,
           // including an empty reply, leaves the flag untouched.
           if( str.startsWith("Error:") )            
           {                                               
               m_error = m_error + str + "\n";                               
               m_inError = true;                             
           }                                        
           
           // Every reply is passed to the logger, successful ones included, not only errors.
           ViewUtils.LogException(str);              
       }                        
       
        //-------------------------------------------------------------------------
        ///
        /// <summary>
        /// Checks if an error is present.
        /// </summary>
        //
        //-------------------------------------------------------------------------
        //               
       boolean hasError()            
       {                                        
           // Reports the flag that errorCheck sets. Once it is true, it stays true for the rest of
           // this task.
           return(m_inError);              
       }                 
   } 
    
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Synchronous inserts an object into the Database.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //       
    static public void syncInsertPumpCheck(Context ctx, DatabasePumpCheck obj)
    {
        try
        {
            // A new Query is built on each call because an AsyncTask instance can be executed only
            // once.
            Query q = new Query(ctx, obj, Query.INSERT_OBJ);
            // get() blocks the calling thread until the background request finishes. Interruption
            // or a failure inside the task is caught below and logged, and the caller gets no
            // indication of it.
            q.execute().get();
        }
        catch(Exception e)
        {
            ViewUtils.LogException(e);
        }
    }    
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Synchronous updates an object into the Database.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //           
    static public void syncUpdatePumpCheck(Context ctx, DatabasePumpCheck obj)
    {
        try
        {
            Query q = new Query(ctx, obj, Query.UPDATE_OBJ);
            // Same blocking pattern as syncInsertPumpCheck, but sends the full object under the
            // update call.
            q.execute().get();
        }
        catch(Exception e)
        {
            ViewUtils.LogException(e);
        }
    }
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Synchronous drops an object from the Database.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //               
    static public void syncDropPumpCheck(Context ctx, int id)
    {
        try
        {
            Query q = new Query(ctx, id, Query.DROP_OBJ);
            // Sends only the id and blocks until the request completes; no result is read back.
            q.execute().get();
        }
        catch(Exception e)
        {
            ViewUtils.LogException(e);
        }
    }
  
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Synchronous gets an object from the Database.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //                 
    static public DatabasePumpCheck syncGetPumpCheck(Context ctx, int id)
    {                
        DatabasePumpCheck result           = null;  
                           
        try
        {    
            Query q                        = new Query(ctx, id, Query.GET_OBJ);
            // Blocks for the list built by GET_OBJ. It is null after an error, an empty reply or a
            // failed parse, and otherwise holds one element.
            ArrayList<DatabasePumpCheck> arr= q.execute().get();
             
            // A null list, an empty list and any exception all lead to a null return.
            if( arr!=null && !arr.isEmpty() )
              result                            = arr.get(0);
        }
        catch(Exception e) 
        {      
            ViewUtils.LogException(e);     
        }          
        
        return (result);     
    }     
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Synchronous gets an object array.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //                 
    static public ArrayList<DatabasePumpCheck> syncGetPumpCheckArray(Context ctx)
    {               
        ArrayList<DatabasePumpCheck> arr  = null;      
        
        try
        {
            Query q                        = new Query(ctx, Query.GET_ARRAY);
            // Returns the task's list unchanged: null after an error or exception, otherwise
            // whatever readArray produced.
            arr                            = q.execute().get();        
        }
        catch(Exception e) 
        {      
            ViewUtils.LogException(e);  
        }    
            
        return (arr);       
    }         
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Synchronous return true is object is in the Database.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //                 
    public static boolean syncHasPumpCheck(Context ctx, int id)
    {               
        boolean result                    = false;     
        try 
        {           
            Query q                        = new Query(ctx, id, Query.HAS_ID);
            ArrayList<DatabasePumpCheck> arr= q.execute().get();  
            
            // Presence is signalled by a non-null list, not by its contents, because the HAS_ID
            // branch returns an empty list on success.
            if(arr!=null) 
              result                            = true;        
        }
        catch(Exception e) 
        { 
            ViewUtils.LogException(e);        
        }    
            
        return(result);        
    }    

    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Inserts each object into the database, or updates it if it already exists.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //     
    public static void insert(Context ctx, ArrayList<DatabasePumpCheck> objects)
    { 
        // A null context or list makes this a no-op.
        if(ctx!=null && objects!= null)
        {
            for(DatabasePumpCheck obj: objects)
            {
                // Works as an upsert keyed by hashkey, not id: each object is looked up in the
                // local PumpCheck table, then inserted or updated. Duplicates resolve in list
                // order. With two objects of hashkey 7 and no such row yet, the first is inserted,
                // and the second, now found, overwrites it through update.
                if(!DatabasePumpCheck.has(ctx, obj.hashkey))
                    DatabasePumpCheck.insert(ctx, obj);
                else
                    DatabasePumpCheck.update(ctx, obj);
            }
        }
    }
    
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Inserts the object into the database.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //         
    public static void insert(Context ctx, DatabasePumpCheck obj)
    {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        
        // A null object is ignored rather than inserted.
        if(db!=null && obj!=null)                                                                                      
        {                                                                                         
            ContentValues values = new ContentValues(); 
            obj.writeToContent(values);  
            // Inserts a new row holding the six values from writeToContent. The return value,
            // which is -1 when the insert fails, is not checked, so a failed insert goes
            // unreported.
            db.insert("PumpCheck",  null, values);   
        }    
    }
    
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Update the object into the database.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //
    public static void update(Context ctx, DatabasePumpCheck obj)
    {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        
        if(db!=null && obj!=null)                          
        {           
           ContentValues values = new ContentValues();                             
           obj.writeToContent(values);
           // Updates every row whose HashKey equals the object's; for example, hashkey 123456
           // gives the clause "HashKey=123456". If no row matches, nothing changes and no row is
           // inserted. The HashKey column is rewritten with the same number it already holds.
           db.update("PumpCheck", values, "HashKey="+obj.hashkey, null);             
        }                
    }      
 
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Deletes the object from the database.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //    
    public static void drop(Context ctx, DatabasePumpCheck obj)
    {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        
        if(db!=null && obj!=null)
        {
            // Deletes every row matching the object's hash key; the object's id plays no part.
            db.delete("PumpCheck", "HashKey="+obj.hashkey, null);                                       

        }                
    }
    
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Gets the object from the database by column.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //     
    public static DatabasePumpCheck get(Context ctx, String key, long value)
    {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        
        DatabasePumpCheck result = null; 
                    
        if(db!=null)          
        {                     
            try                         
            {
                // The where clause is formed as key + "=" + value; for example, get(ctx,
                // "HashKey", 5) selects with "HashKey=5". The getCursorArray projection keeps the
                // column indexes aligned with the Cursor constructor.
                Cursor query = db.query(false, "PumpCheck",                                              
                        getCursorArray(), key+"="+value, null,                                                        
                        null, null, null, null);                       
                // On an empty result the cursor sits after the last row, so isAfterLast tells a
                // miss from a hit. When several rows match, only the first one is read.
                query.moveToFirst();                         

                if( !query.isAfterLast() )                         
                      {                                          
                    result = new DatabasePumpCheck(query);                              
                }                         
                else                              
                    result = null;                     
                query.close();
            }                     
            catch(SQLException e)                         
            {                        
                ViewUtils.LogException(e);      
            }                
        }                
            
        return(result);
    }    
    
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Gets the object from the database.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //     
    public static DatabasePumpCheck get(Context ctx, long value)
    {
        // Looks up by hash key, the same key that insert(ctx, list), update and drop match on.
        return get(ctx, "HashKey", value);
    } 
    
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Checks the database for the object.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //     
    public static boolean has(Context ctx, long value) 
    {     
        // Checks existence by hash key; insert(ctx, list) uses this to choose between insert and
        // update.
        return has(ctx, "HashKey", value);
    }     
    
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Checks the database for the object.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //             
    public static boolean has(Context ctx, String key, long value) 
    {     
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        
        boolean result                    = false; 
                      
        if(db!=null)            
        {                      
            // Only the ID column is fetched, because the method needs to know whether a row
            // exists, not what it holds.
            String[] getters = new String[1];
            getters[0] = "ID";              
            
            try 
            {
                Cursor query = db.query(false, "PumpCheck",                                                 
                        getters, key+"="+value, null,                                                        
                        null, null, null, null);                          
                
                query.moveToFirst();                      
                // True when at least one row matches. It is false for no match, for a null
                // database, or when an SQLException is thrown.
                result = !query.isAfterLast();                           
                query.close();                 
            }                  
            catch(SQLException e)                         
            {                        
                ViewUtils.LogException(e);          
            }                
        }     
            
        return(result);     
    } 
    
    //-------------------------------------------------------------------------
    ///
    /// <summary>
    /// Retrieves an array list of the object.
    /// </summary>
    //
    //-------------------------------------------------------------------------
    //             
    public static ArrayList<DatabasePumpCheck> getArray(Context ctx)                
    {               
        // Null signals an unavailable database or a failed query. An empty table yields an empty,
        // non-null list instead.
        ArrayList<DatabasePumpCheck> objects       = null;    
        SQLiteDatabase db       = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        
        if(db!=null)         
           {               
           try              
           {   
              Cursor query = db.query(false, "PumpCheck",                       
                      getCursorArray(), null, null,              
                      null, null, null, null);                                         
                         
              // Walks every returned row in cursor order. Each row is converted by the Cursor
              // constructor, which relies on the getCursorArray projection above.
              query.moveToFirst();                        
              objects = new ArrayList<DatabasePumpCheck>();                            
                              
              while( !query.isAfterLast() )                        
              {                       
                 DatabasePumpCheck obj = new DatabasePumpCheck(query); 
                 objects.add(obj);                       
                 query.moveToNext(); 
              }    
              
              query.close();                          
           }                        
           catch(SQLException e)
           {   
               ViewUtils.LogException(e);            
               // Discards any rows read before the failure, so a caller sees either the complete
               // list or null, never a partial list.
               objects = null;
           }              
        }           
            
        return(objects);          
    }          
}
