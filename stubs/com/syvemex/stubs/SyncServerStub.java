package com.syvemex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvemex.database.SyncUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the sync server's DatabaseX.php endpoints, which can't be had here: a JDK-only
 * HTTP server on 127.0.0.1 keeping one in-memory table per X. It answers the form-encoded
 * call=insertX|updateX|dropX|getX|getXArray|hasX with a1=JSON object or id, as the records'
 * Query tasks send them. start() points SyncUtils.SERVER at it.
 */
public class SyncServerStub {
  private final HttpServer m_server;
  private final Map<String, Table> m_tables = new HashMap<>();

  /** One table: the stored objects by ID, each a flat JSON object kept as name to raw value. */
  private static class Table {
    int nextId = 1;
    final Map<Integer, Map<String, String>> rows = new LinkedHashMap<>();
  }

  private SyncServerStub() throws IOException {
    m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    m_server.createContext("/", this::handle);
  }

  /** Starts a server on a free port of 127.0.0.1 and sets SyncUtils.SERVER to it. */
  public static SyncServerStub start() throws IOException {
    SyncServerStub stub = new SyncServerStub();
    stub.m_server.start();
    SyncUtils.SERVER = "http://127.0.0.1:" + stub.m_server.getAddress().getPort() + "/";
    return stub;
  }

  public void stop() {
    m_server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String reply;
    try {
      String path = exchange.getRequestURI().getPath();
      Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      if (!path.startsWith("/Database") || !path.endsWith(".php")) {
        reply = "Error: no endpoint " + path;
      } else {
        String name = path.substring("/Database".length(), path.length() - ".php".length());
        synchronized (m_tables) {
          reply = answer(name, m_tables.computeIfAbsent(name, k -> new Table()), form);
        }
      }
    } catch (RuntimeException e) {
      reply = "Error: " + e.getMessage();
    }
    byte[] body = reply.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static String answer(String name, Table table, Map<String, String> form) {
    String call = form.getOrDefault("call", "");
    String a1 = form.get("a1");
    if (call.equals("insert" + name)) {
      Map<String, String> obj = parseObject(a1);
      int id = table.nextId++;
      obj.put("ID", Integer.toString(id));
      table.rows.put(id, obj);
      return Integer.toString(id);
    }
    if (call.equals("update" + name)) {
      Map<String, String> obj = parseObject(a1);
      for (Map.Entry<Integer, Map<String, String>> row : table.rows.entrySet()) {
        if (Objects.equals(row.getValue().get("HashKey"), obj.get("HashKey"))) {
          obj.put("ID", Integer.toString(row.getKey()));
          row.setValue(obj);
          return "Updated";
        }
      }
      return "Error: no record with HashKey " + obj.get("HashKey");
    }
    if (call.equals("get" + name + "Array")) {
      ArrayList<String> objects = new ArrayList<>();
      for (Map<String, String> obj : table.rows.values()) objects.add(writeObject(obj));
      return "[" + String.join(",", objects) + "]";
    }
    if (!call.equals("drop" + name) && !call.equals("get" + name) && !call.equals("has" + name)) {
      return "Error: unknown call " + call;
    }
    int id = Integer.parseInt(a1.trim());
    Map<String, String> obj = table.rows.get(id);
    if (obj == null) return "Error: no record with ID " + id;
    if (call.startsWith("drop")) {
      table.rows.remove(id);
      return "Dropped";
    }
    return call.startsWith("get") ? writeObject(obj) : "Present";
  }

  private static Map<String, String> parseForm(String body) {
    Map<String, String> form = new HashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                 URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return form;
  }

  /**
   * Reads a flat JSON object (string, number, true, false or null values) into name to raw value
   * text, so that writeObject gives the values back as they came.
   */
  private static Map<String, String> parseObject(String text) {
    if (text == null) throw new IllegalArgumentException("no object sent");
    Map<String, String> obj = new LinkedHashMap<>();
    int[] pos = {0};
    expect(text, pos, '{');
    while (peek(text, pos) != '}') {
      if (!obj.isEmpty()) expect(text, pos, ',');
      String key = readString(text, pos);
      expect(text, pos, ':');
      int start = pos[0] = skipSpace(text, pos[0]);
      if (peek(text, pos) == '"') {
        readString(text, pos);
      } else {
        while (pos[0] < text.length() && ",}".indexOf(text.charAt(pos[0])) < 0
               && !Character.isWhitespace(text.charAt(pos[0]))) pos[0]++;
      }
      obj.put(key.substring(1, key.length() - 1), text.substring(start, pos[0]));
    }
    expect(text, pos, '}');
    return obj;
  }

  /** Returns the string at pos with its quotes and escapes as written, moving pos past it. */
  private static String readString(String text, int[] pos) {
    int start = pos[0] = skipSpace(text, pos[0]);
    expect(text, pos, '"');
    while (pos[0] < text.length() && text.charAt(pos[0]) != '"') {
      pos[0] += text.charAt(pos[0]) == '\\' ? 2 : 1;
    }
    expect(text, pos, '"');
    return text.substring(start, pos[0]);
  }

  /** The next character that is not white space; '}' at the end of the text. */
  private static char peek(String text, int[] pos) {
    pos[0] = skipSpace(text, pos[0]);
    return pos[0] < text.length() ? text.charAt(pos[0]) : '}';
  }

  private static void expect(String text, int[] pos, char c) {
    pos[0] = skipSpace(text, pos[0]);
    if (pos[0] >= text.length() || text.charAt(pos[0]) != c) {
      throw new IllegalArgumentException("'" + c + "' expected at " + pos[0]);
    }
    pos[0]++;
  }

  private static int skipSpace(String text, int pos) {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    return pos;
  }

  private static String writeObject(Map<String, String> obj) {
    ArrayList<String> members = new ArrayList<>();
    for (Map.Entry<String, String> e : obj.entrySet()) members.add("\"" + e.getKey() + "\":" + e.getValue());
    return "{" + String.join(",", members) + "}";
  }
}
