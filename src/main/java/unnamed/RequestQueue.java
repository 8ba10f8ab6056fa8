/*
 * Runs network requests one at a time on a single background thread that the constructor starts.
 * Each queue method appends a request to four parallel vectors and notifies the worker. run()
 * takes the oldest entry under the same lock, makes the network call outside it, and reports the
 * outcome to the GameScreen given with the request. Arguments travel as one '|'-joined payload
 * string that run() splits again. Setting stopped ends the loop and suppresses any callback for a
 * request still in flight.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

final public class RequestQueue implements Runnable {

  /**
   * Parallel queues: index k of each vector describes the same request, so every append and every
   * removal touches all four together while holding this object's lock.
   */
  private Vector types = new Vector();
  private Vector handlers = new Vector();
  private Vector payloads = new Vector();
  private Vector ids = new Vector();

  public volatile boolean stopped = false;

  /**
   * Request kinds. run() compares them with ==, which works because only these shared instances
   * are ever enqueued.
   */
  private static final Integer OP_LOAD = new Integer(-1);
  private static final Integer OP_NICKNAME = new Integer(-2);
  private static final Integer OP_FETCH_ID = new Integer(-4);
  private static final Integer OP_RECOMMEND = new Integer(-5);
  private static final Integer OP_QUERY = new Integer(-6);
  private static final Integer OP_POST = new Integer(-7);

  synchronized public void queueRecommend(GameScreen handler) {
    types.addElement(OP_RECOMMEND);
    handlers.addElement(handler);
    payloads.addElement(null);
    // Pre-increment makes the first id 1, and the counter is static, so numbering continues across
    // instances.
    ids.addElement(new Integer(++sequence));
    notify();
  }

  synchronized public void queueNickname(GameScreen handler) {
    types.addElement(OP_NICKNAME);
    handlers.addElement(handler);
    payloads.addElement(null);
    ids.addElement(new Integer(++sequence));
    notify();
  }

  synchronized public void queueLoad(String name,
                                     int source,
                                     int limit,
                                     GameScreen handler) {
    types.addElement(OP_LOAD);
    handlers.addElement(handler);
    // Example: name "abc", source 3, limit 10 gives "abc|3|10". run() splits at the first two
    // bars, so the name must not contain '|'.
    payloads.addElement(name + "|" + source + "|" + limit);
    ids.addElement(new Integer(++sequence));
    notify();
  }

  synchronized public void queueQuery(String criterion,
                                      String query,
                                      GameScreen handler) {
    types.addElement(OP_QUERY);
    handlers.addElement(handler);
    // Example: "genre" and "chess" give "genre|chess". A null query leaves just the criterion.
    if (query != null) {
      criterion = criterion + "|" + query;
    }
    payloads.addElement(criterion);
    ids.addElement(new Integer(++sequence));
    notify();
  }

  /**
   * Fetches the nickname ahead of a main request and passes it on only for a positive status while
   * not stopped. A failed lookup is ignored and the main request still proceeds.
   */
  private void deliverNickname(GameScreen handler) {
    StringBuffer buf = new StringBuffer();
    int status = ServerProtocol.fetchField("nickname", buf);
    if (!stopped && status > 0) {
      handler.setNickname(buf.toString());
    }
  }

  synchronized public int queuePost(int source,
                                    String message,
                                    String platform,
                                    GameScreen handler) {
    types.addElement(OP_POST);
    handlers.addElement(handler);
    // A null message becomes empty, so source 3 gives "3|". Message "hi" with platform "pc" gives
    // "3|hi|pc".
    if (message == null) { message = ""; }
    String payload = "" + source + "|" + message;
    if (platform != null) {
      payload = payload + "|" + platform;
    }
    payloads.addElement(payload);
    ids.addElement(new Integer(++sequence));
    notify();
    // Returns the id just assigned to this request, read while the lock is still held.
    return sequence;
  }

  synchronized public void queueFetchId(int id,
                                        String source,
                                        GameScreen handler) {
    types.addElement(OP_FETCH_ID);
    handlers.addElement(handler);
    // A null source stores the id alone, so run() takes its no-bar branch and passes a null param.
    payloads.addElement(source == null ? Integer.toString(id) : id + "|" + source);
    ids.addElement(new Integer(++sequence));
    notify();
  }

  public void run() {
    do {

      // Checked before each request, so a stop between requests ends the thread without taking
      // more work.
      if (stopped) return;

      Integer type;
      String payload;
      GameScreen handler;

      synchronized(this) {
        // Looping guards against waking with an empty queue, and stopped is rechecked after each
        // wake so a stop while idle ends the thread.
        while (types.size() == 0) {
          try {
            wait();
          } catch (InterruptedException ex) { }
          if (stopped) return;
        }

        type = (Integer)types.elementAt(0);
        handler = (GameScreen)handlers.elementAt(0);
        payload = (String)payloads.elementAt(0);
        int id = ((Integer)ids.elementAt(0)).intValue();

        types.removeElementAt(0);
        handlers.removeElementAt(0);
        payloads.removeElementAt(0);
        ids.removeElementAt(0);
      }

      if (type == OP_LOAD) {
        deliverNickname(handler);

        int i = payload.indexOf("|");
        int j = payload.indexOf("|", i+1);
        String name = payload.substring(0, i);
        int source = Integer.parseInt(payload.substring(i+1, j));
        int limit = Integer.parseInt(payload.substring(j+1));
        DataInputStream dataIn =
          ServerProtocol.fetchStream(source, limit, name);
        if (dataIn != null) {
          ServerProtocol reply = new ServerProtocol(false);
          int length = reply.readFrom(dataIn);
          // A null stream or a negative length from readFrom falls through to the failure message.
          if (length > -1 && !stopped) {
            handler.onRankings(reply);
            continue;
          }
        }

        if (!stopped) {
          handler.setScreen(48);
        }

        continue;
      }

      if (type == OP_NICKNAME) {
        StringBuffer buf = new StringBuffer();
        int status = ServerProtocol.fetchField("nickname", buf);
        if (!stopped) {
          if (status > 0) {
            handler.onNickname(buf.toString());
          } else {
            // The non-positive status is handed to the screen as the error.
            handler.onNicknameError(status);
          }
        }
        continue;
      }

      if (type == OP_RECOMMEND) {
        DataInputStream dataIn = null;
        HttpConnection conn = null;
        DataOutputStream dataOut = null;
        Vector v = null;

        deliverNickname(handler);

        try {
          conn = ServerProtocol.openConnection();
          dataOut = ServerProtocol.openOutput(conn, 1);
          // The exchange sends the command name, then reads a status int and, only if it is
          // positive, a count followed by that many UTF strings.
          dataOut.writeUTF("M7RecommendGame");
          dataIn = ServerProtocol.openInput(conn);
          if (dataIn.readInt() > 0) {
            int n = dataIn.readInt();
            v = new Vector(n);
            for (int i = 0; i < n; i++) {
              String str = dataIn.readUTF();
              v.addElement(str);
            }
          }
        } catch (Exception ex) {
          // Any failure, including one partway through the list, discards the partial list so the
          // screen sees the failure message.
          v = null;
        } finally {
          // Each close has its own catch so that a failing close does not skip the later ones.
          if (dataOut != null) {
            try { dataOut.close(); } catch (IOException ex) { }
          }
          if (dataIn != null) {
            try { dataIn.close(); } catch (IOException ex) { }
          }
          if (conn != null) {
            try { conn.close(); } catch (IOException ex) { }
          }
        }

        if (!stopped) {
          // v also stays null when the status int is not positive, so that case gives the same
          // message as an exception.
          if (v != null) {
            if (v.size() > 0) {
              handler.setScreen(51);
            } else {
              handler.setScreen(52);
            }
          } else {
              handler.setScreen(53);
          }
        }

        continue;
      }

      if (type == OP_POST) {
        deliverNickname(handler);

        StringBuffer buf = new StringBuffer();
        // Example: "3|hi|pc" gives source 3, msg "hi" and platform "pc". "3|" has no second bar,
        // so msg is empty and platform is null. A bar inside the message ends msg there, and the
        // rest becomes the platform.
        int i = payload.indexOf("|");
        int j = payload.indexOf("|", i+1);
        int source = Integer.parseInt(payload.substring(0, i));
        String msg;
        String platform = null;
        if (j != -1) {
          msg = payload.substring(i+1, j);
          platform = payload.substring(j+1);
        } else {
          msg = payload.substring(i+1);
        }
        int status = ServerProtocol.postGame(source, msg, platform, buf);
        if (!stopped) {
          // Zero counts as success here, unlike the other requests, which need a positive status.
          if (status >= 0) {
            handler.onPostReply(buf.toString());
          } else {
            handler.setScreen(55);
          }
        }

        continue;
      }

      if (type == OP_QUERY) {
        String query = null;
        String criterion;
        // Splits at the last bar, so a criterion may contain '|' but a query may not. i > 0 also
        // treats a leading bar as meaning there is no query.
        int i = payload.lastIndexOf('|');
        if (i > 0) {
          criterion = payload.substring(0, i);
          query = payload.substring(i+1);
        } else {
          criterion = payload;
        }
        StringBuffer buf = new StringBuffer();
        int status = ServerProtocol.queryGames(criterion, query, buf);
        if (!stopped) {
          String content = buf.toString();
          if (status > 0) {
            handler.onSignIn(content);
          } else {
            // On failure the status and any text the server returned are stored on the screen
            // before the message is shown.
            handler.serverStatus = status;
            handler.serverMessage = content.toCharArray();
            handler.setScreen(42);
          }
        }
        continue;
      }

      if (type == OP_FETCH_ID) {
        String param = null;
        deliverNickname(handler);
        int i = payload.indexOf("|");
        int id;
        if (i != -1) {
          id = Integer.parseInt(payload.substring(0, i));
          param = payload.substring(i+1);
        } else {
          id = Integer.parseInt(payload);
        }
        int status = ServerProtocol.fetchById(id, param);
        if (!stopped) {
          if (status > 0) {
            handler.setScreen(46);
          } else {
            handler.setScreen(47);
          }
        }
        continue;
      }

    } while (true);
  }

  private static int sequence = 0;

  public RequestQueue() {
    stopped = false;
    // The worker starts at once, so requests queued right after construction are picked up.
    Thread thread = new Thread(this);
    thread.start();
  }
}
