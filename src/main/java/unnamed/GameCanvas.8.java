package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

/**
 * Full-screen canvas whose updateFrame advances per-frame clip scrolling, line scrolling, soft-key
 * actions and two per-screen timers.
 */
public class GameCanvas extends FullCanvas implements Runnable {
  volatile int frameCounter;
  public static final short[] curveTable;
  private Object lockObject;
  private static int previousValue;
  private static int pendingValue;
  public static int comboCount;
  static int sharedState;
  protected short[] valueTable;
  protected boolean dirty;
  protected int layerIndex;
  private short[] levelData;
  private int[] ids;
  private int fontHeight;
  private int[] baseSpeeds;
  private int rate;
  private int anchorX;
  private int cursor;
  private int frameCount;
  private long elapsedA;
  private long elapsedB;
  private int nextIndex;
  private int offsetIndex;
  private Vector events;
  private int repeatCount;
  private int levelIndex;
  private char[] introText;
  private int retries;
  private char[] bannerText;
  private char[] infoChars;
  private char[] keyLabelA;
  private int blinkDelay;
  public int hudY;
  public TextFont board;
  public int currentState;
  public int cameraX;
  public int status;
  public short[] clipData;
  public int clipIndex;
  public char[] displayText;
  public char[] bodyChars;
  public TextFont activeCursor;
  public boolean gameOver;
  int carCount;
  boolean editMode;
  boolean hasMessage;
  int gameMode;
  int currentLevel;
  int baseCount;
  int stateTimer;
  int baseIndex;

  private void processState() {
    // Nothing is handled while flag 5 is set and the board's params[1] is 3 or 4.
    if (!testFlag(5) || board.getParams()[1] != 3 && board.getParams()[1] != 4) {
      // parts[3] holds one target per line, indexed by the current line params[2]. -1 means the
      // current mode and state decide the action, -4 means do nothing, and any other value is a
      // screen to switch to.
      int target = ((int[]) board.parts[3])[board.getParams()[2]];
      if (target == -1) {
        TextFont fnt = board;
        int stateID = currentState;
        int mode = getCurrentMode();
        if (mode == 3) {
          int eventID = fnt.getSelection();
          switch (stateID) {
            case 1:
              handleCommand(stateID, keyLabelA);
              return;

            case 3:
              if (hasName()) {
                gameMode = 1;
                editMode = false;
                comboCount = 1;
                pushHistory(6);
                return;
              }
              playDefault();
              setScreen(4);
              return;

            case 4:
              stateTimer = 0;
              // Selection 0 enters edit mode from baseIndex and baseCount. A dirty board goes to
              // screen 35 after pushing 10; otherwise it goes to screen 18.
              if (eventID != 0) {
                if (eventID == 2) {
                  resetState();
                  editMode = true;
                  introText = "RIDER".toCharArray();
                  saveProgress(1);
                  setScreen(17);
                  return;
                }
                if (eventID == 1) {
                  editMode = false;
                  if (gameOver) {
                    setScreen(17);
                  } else {
                    setScreen(19);
                  }
                  return;
                }
                break;
              }
              editMode = true;
              currentLevel = baseIndex;
              stateTimer = baseCount;
              if (!dirty) {
                setScreen(18);
              } else {
                pushHistory(10);
                setScreen(35);
              }
              return;

            case 9:
            case 10:
            case 11:
              // updateTimers runs only while not ready. displayText is cleared only if this call
              // made it ready; otherwise the case falls to break and does nothing more.
              if (!isReady()) {
                updateTimers();
                if (isReady()) {
                  displayText = null;
                  return;
                }
              }
              break;

            case 16:
              playDefault();
              setScreen(3);
              return;

            case 17:
              if (!editMode) {
                stateTimer = 0;
                setScreen(19);
                return;
              }
              setScreen(18);
              return;

            case 18:
              stateTimer = baseCount;
              setScreen(20);
              return;

            case 19:
              {
                gameMode = 1;
                // min is 4 and next is 5. Selection 4 sets comboCount 1 and 5 sets 2; any other
                // selection keeps the previous comboCount, but history 6 is still pushed.
                int min = Math.min(4, 256);
                int next = min + 1;
                if (min != fnt.getSelection()) {
                  if (fnt.getSelection() == next) {
                    comboCount = 2;
                  }
                } else {
                  comboCount = 1;
                }
                currentLevel = TextFont.randomInRange(0, 18);
                pushHistory(6);
                return;
              }

            case 20:
              {
                // min is 6 and next is 7. Selection 6 gives gameMode 1 and comboCount 2, and 7
                // gives gameMode 2 and comboCount -1. Other selections change neither, yet still
                // push 6. Outside edit mode nothing happens.
                int min = Math.min(6, 256);
                int next = min + 1;
                if (editMode) {
                  if (fnt.getSelection() != min) {
                    if (fnt.getSelection() == next) {
                      gameMode = 2;
                      comboCount = -1;
                    }
                  } else {
                    gameMode = 1;
                    comboCount = 2;
                  }
                  pushHistory(6);
                  return;
                }
                break;
              }

            default:
              break;
          }
        } else if (mode == 4) {
          int eventID = fnt.getSelection();
          switch (stateID) {
            case 9:
            case 10:
            case 11:
              if (!isReady()) {
                updateTimers();
                if (isReady()) {
                  displayText = null;
                  return;
                }
              }
              break;

            case 25:
              if (eventID == 4) {
                leaveMenu();
                resumeGame();
                return;
              }
              if (eventID == 5) {
                setScreen(27);
                return;
              }
              if (eventID == 11) {
                tallyScore();
                resetRound();
                restartLevel();
                saveProgress(1);
                return;
              }
              break;

            default:
              break;
          }
        } else if (mode == 9) {
          leaveMenu();
          return;
        } else if (mode == 10) {
          switch (stateID) {
            case 31:
              setScreen(32);
              return;

            case 32:
              if (!dirty) {
                resetState2();
                pushHistory(3);
                setScreen(18);
                return;
              }
              setScreen(35);
              return;

            case 33:
              quitGame();
              return;

            case 35:
              pushHistory(3);
              setScreen(4);
              return;

            default:
              break;
          }
        }
      } else if (target != -4) {
        setScreen(target);
      }
    }
  }

  /**
   * t is subtracted from cameraX and added to both screen timers, so it must use the same units as
   * the limits in parts[0][5] and [6].
   */
  public final void updateFrame(int t) {
    // Clip scrolling
    if (board.getParams()[1] != 1 && clipIndex != -1) {
      // Each clip takes 8 shorts: current, step, upper limit, unused, auto limit, previous,
      // vertical flag and auto flag. clipIndex 2 gives base 16.
      int base = clipIndex << 3;
      boolean vScroll = (clipData[base + 6] == 1);
      short cur = clipData[base];
      short lim1 = clipData[base + 2];
      short prev = clipData[base + 5];
      short lim2 = clipData[base + 4];
      short v = clipData[base + 1];
      boolean autoScroll = (clipData[base + 7] == 1);
      int maskUp = (!vScroll ? 65792 : 262208);
      // The up keys win over the down keys. Auto scrolling runs only when neither is set.
      if (!anyFlagSet(maskUp)) {
        int maskDown = (!vScroll ? 32772 : 131088);
        if (!anyFlagSet(maskDown)) {
          if (autoScroll && anyFlagSet(16416)) {
            // Auto scrolling moves by the step only while a whole step still fits below lim2. With
            // cur 8, v 3 and lim2 12, cur becomes 11, and after that it stays put.
            if (cur < lim2 - v) {
              prev = cur;
              cur = (short) Math.min(cur + v, lim2 - 1);
            } else {
              prev = cur;
            }
          }
        } else {
          prev = cur;
          cur = (short) Math.max(cur - 1, 0);
        }
      } else if (cur < lim1) {
        prev = cur;
        cur = (short) Math.min(cur + 1, lim1);
      } else {
        prev = cur;
      }
      // prev and cur are written back even when unchanged, so the previous position matches the
      // current one after a still frame.
      clipData[base + 5] = prev;
      clipData[base] = cur;
    }

    // Line scrolling and the text shown for the selection
    if (board.getParams()[1] != 3 && board.getParams()[1] != 4) {
      if (!anyFlagSet(65792)) {
        if (anyFlagSet(32772)) {
          if (board.getParams()[1] != 3 && board.getParams()[1] != 4) {
            TextFont menu = board;
            char[][][] lines = menu.getLines();
            int[] params = (int[]) menu.parts[0];
            int prev = params[2];
            int minScroll = params[10];
            // In mode 2 only the scroll offset params[7] moves. Otherwise the selected line
            // params[2] moves and the offset follows it.
            if (params[1] != 2) {
              int maxScroll = (params[11] <= 0) ? lines.length : params[11];
              // Wrap around to the last line
              params[2] = (prev - 1 >= minScroll) ? prev - 1 : maxScroll - 1;
              params[7] = menu.getOffsetFor(params[2]);
            } else {
              params[7] = Math.max(minScroll, prev - 1);
            }
          }
          TextFont fnt = board;
          int state = currentState;
          if ((fnt.getParams()[1] == 9 || state == 11) && !isReady()) {
            displayText = bannerText;
          }
          if (state != 20 && state != 19 || !editMode) {
            if (state != 20 && state != 19 || editMode) {
              if (state == 5) {
                if (fnt.getSelection() != 1 && fnt.getSelection() != 4) {
                  displayText = infoChars;
                } else {
                  displayText = null;
                }
              } else if (state == 25) {
                if (fnt.getSelection() != 6) {
                  displayText = infoChars;
                } else {
                  displayText = null;
                }
              }
            } else if (fnt.getSelection() == 0 && stateTimer > 4) {
              displayText = null;
            }
          } else if (fnt.getSelection() == 0 && stateTimer > baseCount) {
            displayText = null;
          }
        }
      } else {
        if (board.getParams()[1] != 3 && board.getParams()[1] != 4) {
          TextFont menu = board;
          char[][][] lines = menu.getLines();
          int[] params = menu.getParams();
          int prev = params[2];
          if (params[1] != 2) {
            int next = params[10];
            int maxScroll = (params[11] <= 0) ? lines.length : params[11];
            // Wrap around to the first line
            if (prev + 1 <= maxScroll - 1) {
              next = prev + 1;
            }
            params[2] = next;
            params[7] = menu.getOffsetFor(params[2]);
          } else {
            int count = menu.getLineCount();
            if (params[11] > 0) {
              count = params[11];
            }
            params[7] = Math.min(count - 1, prev + 1);
          }
        }
        TextFont fnt = board;
        int state = currentState;
        if ((fnt.getParams()[1] == 9 || state == 11) && isReady()) {
          displayText = null;
        }
        if (state != 20 && state != 19 || !editMode) {
          if (state != 20 && state != 19 || editMode) {
            if (state != 5) {
              if (state == 25) {
                if (fnt.getSelection() != 6 && fnt.getSelection() != 7) {
                  displayText = infoChars;
                } else {
                  displayText = null;
                }
              }
            } else if (fnt.getSelection() != 1 && fnt.getSelection() != 4) {
              displayText = infoChars;
            } else {
              displayText = null;
            }
          } else if (fnt.getSelection() == 0 && stateTimer > 4) {
            displayText = null;
          }
        } else if (fnt.getSelection() == 0 && stateTimer > baseCount) {
          displayText = null;
        }
      }
    }

    // Selection and soft keys
    if (!anyFlagSet(16416)) {
      if (!anyFlagSet(2097152)) {
        if (anyFlagSet(4194304)) {
          char[] body = bodyChars;
          if (body != null) {
            // resolveAction -2 falls back to processState, -1 goes to handleEvent, and any other
            // value is a screen index.
            int idx = board.resolveAction((Object) body);
            if (idx != -2) {
              if (idx == -1) {
                handleEvent(board, currentState, body);
              } else {
                setScreen(idx);
              }
            } else {
              processState();
            }
          }
        }
      } else {
        char[] text = displayText;
        if (text != null) {
          int idx = board.resolveAction((Object) text);
          if (idx != -2) {
            if (idx != -1) {
              setScreen(idx);
            } else {
              handleEvent(board, currentState, text);
            }
          } else {
            processState();
          }
        }
      }
    } else {
      processState();
    }

    cameraX -= t;
    // cameraX never goes below 0.
    if (cameraX <= 0) {
      cameraX = 0;
    }

    elapsedA += (long) t;
    elapsedB += (long) t;

    // First timer of the screen
    int timer = ((int[]) board.parts[0])[5];
    // A limit of -1 disables the timer. elapsedA resets only after the timer fires, so it keeps
    // counting up to the limit.
    if (timer != -1 && elapsedA >= timer) {
      int state = currentState;
      if (getCurrentMode() == 3) {
        switch (state) {
          case 3:
            if (!hasName()) {
              playDefault();
              setScreen(4);
              break;
            }
            gameMode = 1;
            editMode = false;
            comboCount = 1;
            pushHistory(6);
            break;
          default:
            break;
        }
      }
      elapsedA = 0L;
    }

    // Second timer of the screen
    int timer2 = ((int[]) board.parts[0])[6];
    if (timer2 != -1 && elapsedB >= timer2) {
      // The reset happens before handling, so the early returns below still restart the timer.
      elapsedB = 0L;
      int state = currentState;
      if (getCurrentMode() == 3) {
        if (state == 3) {
          hasMessage = !hasMessage;
          refreshScreen(state);
          return;
        }
        if (state == 1) {
          // One retry is used per firing. When none remain, screen 3 follows only if saveFlags(-1)
          // succeeds; otherwise screen 16 follows.
          retries--;
          if (retries > 0) {
            refreshScreen(state);
            return;
          }
          if (!saveFlags(-1)) {
            setScreen(16);
            return;
          }
          setScreen(3);
        }
      }
    }
  }
}
