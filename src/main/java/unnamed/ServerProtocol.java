/*
 * Client side of the community protocol, and the ranking reply that readFrom fills.
 *
 * The server's address is the MIDlet app property COMMUNITY-URL; with no address set every
 * request fails as a network error would. Each request is one HTTP POST to that address with the
 * header "M7-Version: 1" and a body written with DataOutputStream: writeUTF(command), then the
 * arguments in the order listed (int = writeInt, UTF = writeUTF, a null String is sent as "").
 * The reply body is read with DataInputStream: a status int, then the payload listed. A status
 * <= 0 is a failure; an HTTP error or a short reply counts as a network error (status -1).
 *
 *   M7FetchField    UTF name ("nickname")
 *                   -> int status, UTF value. status -40: no nickname yet.
 *   M7QueryGames    UTF criterion, UTF query (sign-in: name, then password or "")
 *                   -> int status, UTF text (shown on success, kept as the error text on failure)
 *   M7PostGame      int source, UTF message, UTF platform (score post)
 *                   -> int status, UTF text. Here status 0 also counts as success.
 *   M7FetchById     int id, UTF param (rating)
 *                   -> int status, UTF text (ignored)
 *   M7FetchStream   int source, int limit, UTF name (ranking)
 *                   -> int status, then only if status > 0: int count, count times
 *                      (UTF name, int score), int playerRank, int bestTime
 *   M7RecommendGame (no arguments)
 *                   -> int status, then only if status > 0: int count, count times UTF
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final public class ServerProtocol {

  public int entryCount;
  public String[] entryNames;
  public int[] entryScores;
  public int playerRank;
  public int bestTime;

  /** Whether the stream given to readFrom still starts with the status int. */
  private boolean hasStatus;

  public ServerProtocol(boolean hasStatus) {
    this.hasStatus = hasStatus;
  }

  /** Reads a ranking payload and returns its entry count, or -1 on failure. */
  public int readFrom(DataInputStream dataIn) {
    try {
      if (hasStatus && dataIn.readInt() <= 0) {
        return -1;
      }
      entryCount = dataIn.readInt();
      entryNames = new String[entryCount];
      entryScores = new int[entryCount];
      for (int i = 0; i < entryCount; i++) {
        entryNames[i] = dataIn.readUTF();
        entryScores[i] = dataIn.readInt();
      }
      playerRank = dataIn.readInt();
      bestTime = dataIn.readInt();
      return entryCount;
    } catch (Exception ex) {
      return -1;
    }
  }

  public static HttpConnection openConnection() throws IOException {
    String url = AppMidlet.instance.getAppProperty("COMMUNITY-URL");
    if (url == null) {
      throw new IOException();
    }
    return (HttpConnection)Connector.open(url);
  }

  public static DataOutputStream openOutput(HttpConnection conn, int version) throws IOException {
    conn.setRequestMethod(HttpConnection.POST);
    conn.setRequestProperty("M7-Version", Integer.toString(version));
    return conn.openDataOutputStream();
  }

  public static DataInputStream openInput(HttpConnection conn) throws IOException {
    return conn.openDataInputStream();
  }

  /**
   * Posts the command with its arguments (Integer as int, String as UTF) and returns the whole
   * reply, read into memory so that the connection can be closed here.
   */
  private static DataInputStream send(String command, Object[] args) throws IOException {
    HttpConnection conn = openConnection();
    DataOutputStream dataOut = null;
    DataInputStream dataIn = null;
    try {
      dataOut = openOutput(conn, 1);
      dataOut.writeUTF(command);
      for (int i = 0; i < args.length; i++) {
        if (args[i] instanceof Integer) {
          dataOut.writeInt(((Integer)args[i]).intValue());
        } else {
          dataOut.writeUTF(args[i] == null ? "" : (String)args[i]);
        }
      }
      dataIn = openInput(conn);
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      byte[] chunk = new byte[256];
      for (int n = dataIn.read(chunk); n != -1; n = dataIn.read(chunk)) {
        reply.write(chunk, 0, n);
      }
      return new DataInputStream(new ByteArrayInputStream(reply.toByteArray()));
    } finally {
      if (dataOut != null) {
        try { dataOut.close(); } catch (IOException ex) { }
      }
      if (dataIn != null) {
        try { dataIn.close(); } catch (IOException ex) { }
      }
      try { conn.close(); } catch (IOException ex) { }
    }
  }

  /** Returns the reply's status and appends its text to buf; -1 when the exchange fails. */
  private static int sendForText(String command, Object[] args, StringBuffer buf) {
    try {
      DataInputStream dataIn = send(command, args);
      int status = dataIn.readInt();
      buf.append(dataIn.readUTF());
      return status;
    } catch (Exception ex) {
      return -1;
    }
  }

  public static int fetchField(String name, StringBuffer buf) {
    return sendForText("M7FetchField", new Object[] {name}, buf);
  }

  public static int queryGames(String criterion, String query, StringBuffer buf) {
    return sendForText("M7QueryGames", new Object[] {criterion, query}, buf);
  }

  public static int postGame(int source, String message, String platform, StringBuffer buf) {
    return sendForText("M7PostGame", new Object[] {new Integer(source), message, platform}, buf);
  }

  public static int fetchById(int id, String param) {
    return sendForText("M7FetchById", new Object[] {new Integer(id), param}, new StringBuffer());
  }

  /** Returns the ranking payload after a positive status, or null. */
  public static DataInputStream fetchStream(int source, int limit, String name) {
    try {
      DataInputStream dataIn =
        send("M7FetchStream", new Object[] {new Integer(source), new Integer(limit), name});
      if (dataIn.readInt() > 0) {
        return dataIn;
      }
    } catch (Exception ex) { }
    return null;
  }
}
