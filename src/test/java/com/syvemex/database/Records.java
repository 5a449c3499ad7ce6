package com.syvemex.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/**
 * Test helpers that handle every record class alike: they fill and compare the public fields
 * and call the static methods that all record classes share by name.
 */
final class Records {
  private Records() {}

  /** A new record of type c whose fields all hold values made from seed. */
  static <T> T record(Class<T> c, int seed) throws Exception {
    T obj = c.getConstructor().newInstance();
    fill(obj, seed, false);
    return obj;
  }

  /**
   * Gives every public number and String field a value made from seed; keepKey leaves hashkey as
   * it is.
   */
  static void fill(Object obj, int seed, boolean keepKey) throws Exception {
    int i = 0;
    for (Field f : fields(obj)) {
      // The counter advances before the hashkey check, so every other field gets the same value
      // whether or not keepKey is set. For example, seed 3 gives the third field 303, or 303.5 for
      // a double. Values stay distinct per seed while a class has fewer than 100 fields.
      int v = seed * 100 + ++i;
      if (keepKey && f.getName().equals("hashkey")) continue;
      Class<?> t = f.getType();
      // Fields of any other type, such as boolean, keep the value the constructor gave them.
      if (t == int.class) f.setInt(obj, v);
      else if (t == long.class) f.setLong(obj, v);
      else if (t == double.class) f.setDouble(obj, v + 0.5);
      else if (t == float.class) f.setFloat(obj, v + 0.5f);
      else if (t == String.class) f.set(obj, "text " + v);
    }
  }

  /** Asserts that every public field but the named ones holds the same value in both. */
  static void assertFields(Object expected, Object actual, String... skipped) throws Exception {
    List<String> skip = Arrays.asList(skipped);
    for (Field f : fields(expected)) {
      if (!skip.contains(f.getName())) {
        // The values are compared boxed, with equals, so the doubles must match exactly.
        assertEquals(expected.getClass().getSimpleName() + "." + f.getName(), f.get(expected), f.get(actual));
      }
    }
  }

  static Object field(Object obj, String name) throws Exception {
    return obj.getClass().getField(name).get(obj);
  }

  /** Calls the public static method of c that is named name and takes args' count. */
  static Object call(Class<?> c, String name, Object... args) throws Exception {
    // The first method that fits is the one called. The order of getMethods is unspecified, so two
    // static overloads that both fit the arguments give no fixed choice.
    for (java.lang.reflect.Method m : c.getMethods()) {
      if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && fits(m.getParameterTypes(), args)) {
        return m.invoke(null, args);
      }
    }
    throw new NoSuchMethodException(c.getSimpleName() + "." + name);
  }

  private static boolean fits(Class<?>[] types, Object[] args) {
    if (types.length != args.length) return false;
    for (int i = 0; i < types.length; i++) {
      Class<?> t = types[i];
      // Only int and long are mapped to their boxes; a parameter of any other primitive type never
      // fits a non-null argument.
      if (t == int.class) t = Integer.class;
      else if (t == long.class) t = Long.class;
      // A null argument fits any parameter type.
      if (args[i] != null && !t.isInstance(args[i])) return false;
    }
    return true;
  }

  private static List<Field> fields(Object obj) {
    // Static fields such as CREATOR are left out, so they are neither filled nor compared.
    return Arrays.stream(obj.getClass().getFields())
        .filter(f -> !Modifier.isStatic(f.getModifiers())).collect(java.util.stream.Collectors.toList());
  }
}
