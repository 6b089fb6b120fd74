/*
 * Runs several screens of a game in which money buys recipes and ingredients, chosen by
 * MainGameCanvas.state (2, 3, 4, 5, 7, 8 or 9). enterScreen resets cursors and timers, reads
 * dialog text through loadDialog and parseLines, and loads the state's images and positions in
 * loadImages. handleKey turns key codes into cursor moves, message ids, GameState changes and
 * requests in gameScreen.pendingAction; updateAndPaint advances timers and calls the state's draw
 * method. Input and painting share only instance fields such as questIndex, subState, cursorRow
 * and costDisplay, and some painters write them. enterScreen must run after each state change and
 * before painting; releaseResources clears what it loaded.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles entry, keys and drawing for each value of MainGameCanvas.state (2, 3, 4, 5, 7, 8,
 * 9).
 */
public class CakeShopScreen
{

  /**
   * Creates the one instance on the first call and hands back that same object afterwards; with
   * the constructor private this is the only way to get one, so every caller sees the same
   * cursors, timers and loaded images.
   */
  public static CakeShopScreen getInstance()
  {
    if (instance == null) {
      instance = new CakeShopScreen();
    }
    return instance;
  }

  private CakeShopScreen()
  {
    // Java runs the field initializers, including the GameState, GameScreen, CakeShopCanvas and
    // MusicPlayer singletons declared at the end of the class, before this constructor body, so
    // they are already set here.
    resetState();
  }

  /**
   * Puts the map and tutorial flags back to their starting values; the shown code calls it only
   * from the constructor, and enterScreen resets the per-screen cursors itself.
   */
  private void resetState()
  {
    // stage is the map marker position; handleKey keeps it between 1 and 5 and drawMapScreen reads
    // images[stage] and stageOffsets[stage - 1], so 3 starts the marker on the middle one of the
    // five.
    stage = 3;
    messageId = 0;
    pickingWorker = false;
    questStarted = false;
    jobDone = false;
    menuOpen = false;
    tutorialMode = false;
    // pastEnd marks that a tutorial screen has reached the point where the arrow keys and the exit
    // check open up (see handleKey states 4 and 8).
    pastEnd = false;
  }

  /**
   * Splits text on '\n' and stores the lines in dialogLines (mode 1) or questionLines (mode 2).
   * Any other mode only counts lines. Each stored line stops one character before its '\n', so the
   * text is expected to use "\r\n" endings; a last line with no newline runs to the end of the text.
   * Example: "ab\r\ncd\r\n" has length 8 and newlines at 3 and 7; it counts 2 lines and stores "ab"
   * and "cd", as "ab\r\ncd" does.
   */
  public void parseLines(String srcString, int mode)
  {
    // curPos counts lines in a first pass so the target array can be sized before the second pass
    // fills it.
    int curPos = 0;
    int delPos = srcString.indexOf("\n");
    // The loop test holds while delPos is -1 or inside the text, so this pass ends only through
    // the break below.
    while (delPos <= srcString.length()) {
      delPos = srcString.indexOf("\n", delPos + 1);
      curPos++;

      // Counting stops when the newline found is the last character of the text, or when no
      // newline follows. The extra increment here counts the line that ends there. In the example
      // above, the newlines at 3 and 7 give 2.
      if (delPos < 0 || delPos >= srcString.length() - 1) {
        curPos++;
        break;
      }
    }

    if (mode == 1)
    {
      // The array holds exactly curPos slots, so dialogLines.length - 1 is the last line index,
      // which handleKey state 2 compares questIndex with to finish a dialogue.
      dialogLines = new String[curPos];
      int i = 0; do { if (i >= dialogLines.length)
          break;
        dialogLines[i] = null;
        i++; } while (true);
    }
    else if (mode == 2)
    {
      // drawDialogBox reads questionLines[step - 1], so the title file loaded into this array
      // needs at least one line per step.
      questionLines = new String[curPos];
      int i = 0; do { if (i >= questionLines.length)
          break;
        questionLines[i] = null;
        i++; } while (true);
    }

    // Second pass: startPos marks the start of the current line and i its closing newline; lineNo
    // moves up to the last slot sized by the first pass.
    int lineNo = 0;
    int startPos = 0;
    int i = srcString.indexOf("\n");
    while (i <= srcString.length()) {
      // Ending at i - 1 stops before the character in front of '\n', which drops the '\r' of a
      // "\r\n" ending.
      if (mode == 1)
        dialogLines[lineNo] = srcString.substring(startPos, i - 1);
      else if (mode == 2) {
        questionLines[lineNo] = srcString.substring(startPos, i - 1);
      }
      // Moving one past the newline makes the next search and the next substring start on the
      // following line.
      startPos = i + 1;
      i = srcString.indexOf("\n", startPos);
      // A newline before the final character means more lines follow. A newline at the final
      // character closes the last line and ends the loop. If the text does not end with '\n', the
      // last line has no "\r\n" to drop and ends with the text.
      if (i < 0) {
        i = srcString.length() + 1;
      }
      // Traced for "ab\r\ncd\r\n": the newline at 3 stores "ab", startPos becomes 4 and the search
      // finds 7; 7 is not below 8 - 1, so lineNo becomes 1, "cd" is stored from 4 to 6 and the
      // loop breaks.
      if (i < srcString.length() - 1) {
        lineNo++;
      } else {
        lineNo++;
        if (mode == 1)
        {
          dialogLines[lineNo] = srcString.substring(startPos, i - 1);
        }
        else if (mode == 2) {
          questionLines[lineNo] = srcString.substring(startPos, i - 1);
        }
        break;
      }
    }
  }

  /**
   * Reads a text resource from the class path root and hands it to parseLines with the same mode,
   * so mode 1 replaces dialogLines and mode 2 replaces questionLines. Any exception, such as a
   * missing resource (getResourceAsStream returns null) or an empty one (read returns -1, which
   * the String constructor rejects), is caught silently and the previous array stays in place.
   */
  private void loadDialog(String s, int mode)
  {
    InputStream byteIn = null;
    try {
      byteIn = getClass().getResourceAsStream(new StringBuffer().append("/").append(s).toString());
      // A single read call into a 5000-byte buffer; readSize is the count that call returned, and
      // only those bytes are decoded.
      byte buffer[] = new byte[5000];
      int readSize = byteIn.read(buffer);
      byteIn.close();
      String text = new String(buffer, 0, readSize, "UTF-8");
      // For steps 2 and 10 the first character of the decoded text is dropped before splitting;
      // this applies to every file loaded while the step has one of those values, whatever its
      // name.
      if (gameState.getStep() == 2) {
        text = text.substring(1, text.length());
      }
      if (gameState.getStep() == 10) {
        text = text.substring(1, text.length());
      }
      parseLines(text, mode);
    }
    catch (Exception ex)
    {
    }
    finally {
      // The stream was already closed after reading; closing again here covers the path where read
      // threw first, and any exception from this second close is ignored.
      try {
        if (byteIn != null) {
          byteIn.close();
        }
      }
      catch (Exception e) { }
    }
  }

  /**
   * Prepares the state in MainGameCanvas.state: resets cursors and timers, loads dialog
   * text, then loads that state's images. state must already hold the new state, because
   * both this switch and loadImages read it.
   */
  public void enterScreen()
  {
    switch (MainGameCanvas.state)
    {
    // State 2 is the scene screen drawn by drawQuestScreen: questStarted starts false so the first
    // key press begins the scene, and the map flags are reset for the next visit to state 3.
    case 2:
      stage = 3;
      pickingWorker = false;
      questStarted = false;
      jobDone = false;
      // bubbleTimer counts down one per frame in updateAndPaint; drawDialogBox shows its three
      // sparkle groups while the value passes from 7 down to 4.
      bubbleTimer = 10;
      frameCounter = 0;
      // The title wraps the current step number in two fixed characters; drawDialogBox and the
      // card in drawMapScreen show it.
      titleText = new StringBuffer().append("\u7b2c").append(gameState.getStep()).append("\u5e55").toString();
      subtitleText = " ";
      // The weekday entry comes from getDay() % 7, so days 0, 7 and 14 all use weekdayNames[0];
      // the same day % 7 == 0 test is what handleKey and getHintText use to treat a day
      // differently.
      dayText = new StringBuffer().append("\u661f\u671f").append(weekdayNames[(gameState.getDay() % 7)]).toString();
      // drawDialogBox adds 30 per frame until 240, so the title greys in over 8 frames: 0, 30,
      // ..., 240.
      fadeAlpha = 0;
      // The step's own dialog file fills dialogLines, one entry per questIndex, and the shared
      // title file fills questionLines.
      loadDialog(new StringBuffer().append("dialog-").append(gameState.getStep()).append(".txt").toString(), 1);
      loadDialog("dialog-questtitle.txt", 2);

      // recipeOffset is where the step's rows start in recipeTable; painting reads
      // recipeTable[recipeOffset + questIndex], so dialog line i of step 3 pairs with row 111 + i.
      // A step outside 1 to 14 keeps the previous offset.
      switch (gameState.getStep()) {
      case 1:
        recipeOffset = 0;
        break;
      case 2:
        recipeOffset = 92;
        break;
      case 3:
        recipeOffset = 111;
        break;
      case 4:
        recipeOffset = 136;
        break;
      case 5:
        recipeOffset = 174;
        break;
      case 6:
        recipeOffset = 192;
        break;
      case 7:
        recipeOffset = 212;
        break;
      case 8:
        recipeOffset = 241;
        break;
      case 9:
        recipeOffset = 271;
        break;
      case 10:
        recipeOffset = 289;
        break;
      case 11:
        recipeOffset = 327;
        break;
      case 12:
        recipeOffset = 346;
        break;
      case 13:
        recipeOffset = 380;
        break;
      case 14:
        recipeOffset = 399;
        break;
      default:
        break;
      }

      // questIndex 0 selects the first dialog line and its recipeTable row.
      questIndex = 0;
      break;
    case 3:
      // In tutorial mode the map shows dialog-1 lines through drawCharacterDialog, indexed by the
      // same questIndex that the tutorial keys advance.
      if (tutorialMode) {
        loadDialog("dialog-1.txt", 1);
      }
      shopCanvas.startDay((byte)0);
      // dialogPending starts true on each entry to the map; the position-3 press in handleKey
      // clears it on any failed check and sends pendingAction 8 only while it is still true.
      dialogPending = true;
      // Same title and day text as state 2 but an empty subtitle; drawMapScreen shows all three on
      // its card while no marker is being chosen.
      titleText = new StringBuffer().append("\u7b2c").append(gameState.getStep()).append("\u5e55").toString();
      subtitleText = "";
      dayText = new StringBuffer().append("\u661f\u671f").append(weekdayNames[(gameState.getDay() % 7)]).toString();
      fadeAlpha = 0;
      gameScreen.start();
      break;
    case 4:
      if (tutorialMode) {
        loadDialog("dialog-1.txt", 1);
      }
      // subState 0 is the three-row category menu and subState 1 the list inside the chosen row;
      // cursorRow picks the category, cursorCol the list entry and scrollOffset the first visible
      // entry.
      subState = 0;
      costDisplay = 0;
      cursorRow = 0;
      cursorCol = 0;
      scrollOffset = 0;
      // 15 starts the positive bubble sequence in drawReactionBubble: one bubble while the timer
      // is 14 to 8, another while it is 6 to 1.
      bubbleTimer = 15;
      break;
    case 5:
      // Only cursorRow and scrollOffset matter for state 5's keys; drawInteriorScreen rewrites
      // costDisplay on every frame.
      costDisplay = 0;
      cursorRow = 0;
      scrollOffset = 0;
      break;
    case 7:
      // randomRoll becomes an even number from 0 to 16: the absolute value of nextInt() is taken
      // mod 17 and an odd result is raised by one, so 5 becomes 6 and 16 stays 16. drawOrderScreen
      // reads dialogLines[randomRoll] and dialogLines[randomRoll + 1], so the first samsic file
      // needs at least 18 lines, and values below 10 (0, 2, 4, 6 and 8, five of the nine) select
      // the stamina-reducing outcome.
      random = new Random();
      randomRoll = random.nextInt();
      if (randomRoll < 0) {
        randomRoll = -randomRoll;
      }
      randomRoll %= 17;
      if (randomRoll % 2 != 0) {
        randomRoll++;
      }
      loadDialog("dialog-samsic1.txt", 1);
      loadDialog("dialog-samsic2.txt", 2);
      questIndex = 0;

      cursorRow = 0;
      break;
    case 8:
      if (tutorialMode) {
        loadDialog("dialog-1.txt", 1);
      }
      // Same reset as state 4, plus amountCount, which state 8 uses as the quantity being bought.
      subState = 0;
      amountCount = 0;
      costDisplay = 0;
      cursorRow = 0;
      cursorCol = 0;
      scrollOffset = 0;
      bubbleTimer = 15;
      break;
    case 9:
      // Clearing pickingWorker and jobDone and putting stage back to 3 means the next map visit
      // starts with the marker hidden and position 4 usable again.
      pickingWorker = false;
      jobDone = false;
      stage = 3;
      loadDialog("dialog-samsun.txt", 1);
      // For every step except 13 the title text is emptied; at step 13 it keeps the text built on
      // the last entry to state 2 or 3.
      if (gameState.getStep() != 13) {
        titleText = "";
      }
      questIndex = 0;
      break;
    default:
      break;
    }

    // pendingDeduct arms one stamina reduction: drawOrderScreen or drawEndScreen applies it on a
    // later frame and clears the flag, so each entry to a screen arms it once.
    pendingDeduct = true;
    // The request fields are cleared only when every image loaded; on failure loadImages has
    // printed the stack trace and returned false, and any pending request stays.
    if (loadImages()) {
      gameScreen.pendingAction = 0;
      gameScreen.pendingEvent = 0;
    }
  }

  /**
   * Shuts down gameScreen, drops the image references and nulls every dialog and question line. It
   * reads dialogLines.length and questionLines.length, so parseLines must have created both arrays
   * (modes 1 and 2) before the first call.
   */
  public void releaseResources()
  {
    gameScreen.shutdown();
    clearImages();
    int i = 0; do { if (i >= dialogLines.length)
        break;
      dialogLines[i] = null;
      i++; } while (true);
    int j = 0; do { if (j >= questionLines.length)
        break;
      questionLines[j] = null;
      j++; } while (true);
  }

  /**
   * Turns 3 + stage into a gameScreen action: stage 1 gives 4 and then 11, stage 2 gives 5 and 12,
   * stage 4 gives 7 and 13, stage 5 gives 8 and 14. Stage 3 gives 6, which yields -1, but
   * handleKey treats 3 + stage == 6 on its own before reaching this call.
   */
  private byte keyToActionId(int keyCode)
  {
    switch (keyCode) {
    case 4:
      return 11;
    case 5:
      return 12;
    case 7:
      return 13;
    case 8:
      return 14;
    }
    return -1;
  }

  /**
   * Returns false on every path. The outer test gives messages priority: while messageId is
   * non-zero, any key only dismisses the message and clears amountCount, so one press never both
   * closes a message and performs an action; otherwise the branch for MainGameCanvas.state handles
   * the key.
   */
  protected boolean handleKey(int keyCode)
  {
    if (messageId != 0) {
      messageId = 0;
      amountCount = 0;
    } else {
      switch (MainGameCanvas.state) {
      // Keys 5, 15 and 16 step through the state 9 screen. With isDirty() true, questIndex runs 0
      // to 4 and reaching 3 advances the step and day and saves; with it false, questIndex runs 0
      // to 3 and reaching 2 advances the day and saves. The press after the last index asks for
      // action 6 when consumeDirty() returns true, otherwise 4.
      case 9:
        switch (keyCode) {
        case 5:
        case 15:
        case 16:
          if (gameState.isDirty()) {
            if (questIndex != 4) {
              questIndex++;
              if (questIndex == 3) {
                // The step and day advance before save(), so the saved data already holds the new
                // values. drawEndScreen may itself move questIndex from 3 to 4 when no certificate
                // is shown, so the next press can already land on the final action.
                gameState.advanceStep();
                gameState.nextDay();
                gameState.save();
              }

            }
            else if (gameState.consumeDirty()) {
              gameScreen.pendingAction = 6;
            } else {
              gameScreen.pendingAction = 4;
            }

          }
          else if (questIndex != 3) {
            questIndex++;
            if (questIndex == 2) {
              if (gameState.isDirty()) {
                gameState.advanceStep();
              }
              gameState.nextDay();
              gameState.save();
            }

          }
          else if (gameState.consumeDirty()) {
            gameScreen.pendingAction = 6;
          } else {
            gameScreen.pendingAction = 4;
          }break;
        default:
          break;
        }

        break;
      // Keys 1 and 2 act only in tutorial mode, where drawDialogText shows two numbered choices: 1
      // asks for action 4 and moves past the offer line, 2 asks for action 17 and unlocks ids 0, 1
      // and 2 in GameState.
      case 2:
        switch (keyCode) {
        case 1:
          if (tutorialMode) {
            gameScreen.pendingAction = 4;
            questIndex++;
            sound.dispose();
          }break;
        case 2:
          if (tutorialMode) {
            gameScreen.pendingAction = 17;
            sound.dispose();
            gameState.unlock((byte)0);
            gameState.unlock((byte)1);
            gameState.unlock((byte)2);
          }break;
        case 5:
        case 15:
          if (!questStarted) {
            questStarted = true;
            frameCounter = 0;
          }
          else if ((gameState.getStep() == 1) && (questIndex == 41))
          {
            tutorialMode = true;
          }
          else if (questIndex == dialogLines.length - 1) {
            if (gameState.getStep() != 14) {
              gameScreen.pendingAction = 4;
              sound.dispose();
            } else {
              gameScreen.pendingAction = 5;
            }
          }
          else {
            questIndex++;
          }
          // Each press resets fadeAlpha to 240, so drawDialogText darkens the new line's text from
          // 240 to 0 in steps of 40.
          fadeAlpha = 240;
          break;
        case 18:
          if (questStarted) {
            if ((gameState.getStep() == 1) && (questIndex < 29)) {
              questIndex = 29;
            } else if (((gameState.getStep() != 1) || (questIndex >= 29)) && (gameState.getStep() != 14))
            {
              gameScreen.pendingAction = 4;
              sound.dispose();
            }
          }
          break;
        default:
          break;
        }
        break;
      // On the map, keys 4/11 and 6/12 go first to an open gameScreen panel, then to an open shop
      // menu, and only otherwise move the marker one place left or right, held between 1 and 5
      // while pickingWorker is set.
      case 3:
        switch (keyCode) {
        case 4:
        case 11:
          if (gameScreen.panelOpen) {
            gameScreen.handleKey(keyCode);
          }
          else if (menuOpen) {
            shopCanvas.handleKey(keyCode);
          }
          else if ((pickingWorker) && (stage != 1)) {
            stage--;
          }break;
        case 6:
        case 12:
          if (gameScreen.panelOpen) {
            gameScreen.handleKey(keyCode);
          }
          else if (menuOpen) {
            shopCanvas.handleKey(keyCode);
          }
          else if ((pickingWorker) && (stage != 5)) {
            stage++;
          }break;
        case 5:
        case 15:
          // The tutorial script runs on questIndex: 53, 71 and 88 move the marker to positions 1,
          // 5 and 3 and advance, 57 and 74 send the action for the marker's position, 91 ends
          // tutorial mode with action 7 and resets dialogPending, and every other index just
          // advances.
          if (tutorialMode) {
            if (questIndex == 53) {
              stage = 1;
              questIndex++;
            } else if (questIndex == 57) {
              gameScreen.pendingAction = keyToActionId(3 + stage);
            } else if (questIndex == 71) {
              stage = 5;
              questIndex++;
            } else if (questIndex == 74) {
              gameScreen.pendingAction = keyToActionId(3 + stage);
            } else if (questIndex == 88) {
              stage = 3;
              questIndex++;
            } else if (questIndex == 91) {
              pastEnd = false;
              tutorialMode = false;
              gameScreen.pendingAction = 7;
              dialogPending = true;
            } else {
              questIndex++;
            }

          }
          else if (!menuOpen) {
            // Outside the tutorial and the shop menu an open panel takes the key; otherwise the
            // first press shows the marker (pickingWorker) and later presses act on the marked
            // position.
            if (gameScreen.panelOpen) {
              gameScreen.handleKey(keyCode);
            }
            else if (!pickingWorker)
            {
              pickingWorker = true;
            }
            else if (3 + stage == 6) {
              // Position 3 refuses with message 12 when getDay() % 7 == 0 or at step 3. Otherwise
              // it checks ingredient slots 0 to countUnlocked() - 1 for fewer than 5 (message 13)
              // and, except at step 13, whether countUnlocked() equals getMaxCount() (message 14).
              // Each failure clears dialogPending, which stays false until state 3 is entered
              // again or the tutorial ends, and action 8 is sent only while it is true.
              if ((gameState.getDay() % 7 == 0) || (gameState.getStep() == 3))
              {
                messageId = 12;
                messageTimer = 7;
              } else {
                for (int i = 0; i < gameState.countUnlocked(); i++) {
                  if (gameState.getIngredient((byte)i) < 5) {
                    messageId = 13;
                    messageTimer = 7;
                    dialogPending = false;
                  }
                }
                if ((gameState.getStep() != 13) && (gameState.countUnlocked() != gameState.getMaxCount())) {
                  messageId = 14;
                  messageTimer = 7;
                  dialogPending = false;
                }
                if (dialogPending) {
                  gameScreen.pendingAction = 8;
                  dialogPending = true;
                }
              }
            }
            else if (3 + stage == 7) {
              // Position 4 refuses with message 15 once jobDone is set, which state 7's key 16
              // does on days that pass the day test.
              if (jobDone) {
                messageId = 15;
                messageTimer = 7;
              } else {
                gameScreen.pendingAction = keyToActionId(3 + stage);
              }
            }
            else if ((gameState.getDay() % 7 != 0) && (gameState.getStep() != 3)) {
              // Positions 1, 2 and 5 pass the same day test as position 3 and then send the action
              // from keyToActionId; otherwise they show message 12.
              gameScreen.pendingAction = keyToActionId(3 + stage);
            } else {
              messageId = 12;
              messageTimer = 7;
            }
          }
          break;
        // Key 20 closes the shop menu if it is open; otherwise, outside the tutorial, gameScreen
        // handles it.
        case 20:
          if (menuOpen) {
            menuOpen = false;
          }
          else if (!tutorialMode) {
            gameScreen.handleKey(keyCode);
          }break;
        case 8:
        case 14:
          if (gameScreen.panelOpen) {
            gameScreen.handleKey(keyCode);
          }break;
        case 1:
          if (gameScreen.panelOpen) {
            gameScreen.handleKey(keyCode);
          }break;
        case 2:
        case 13:
          if (gameScreen.panelOpen) {
            gameScreen.handleKey(keyCode);
          }break;
        // Key 17 opens the shop menu only when neither it nor the panel is open, calling
        // shopCanvas.startDay((byte)0) first.
        case 17:
          if ((!gameScreen.panelOpen) && (!menuOpen)) {
            shopCanvas.startDay((byte)0);
            menuOpen = true;
          }break;
        case 19:
          if ((!menuOpen) && (!tutorialMode))
            gameScreen.handleKey(keyCode);
          break;
        default:
          break;
        }

        break;
      // In state 4 the arrow keys are ignored in tutorial mode until pastEnd is set. In subState 0
      // cursorRow moves between 0 and 2; in subState 1 cursorCol moves through the row's
      // ingredientCounts entries and scrollOffset follows so that three entries show.
      case 4:
        switch (keyCode) {
        case 2:
        case 13:
          if ((tutorialMode) && (!pastEnd)) {
            break;
          }
          switch (subState) {
          case 0:
            if (cursorRow != 0) {
              cursorRow--;
            }
            break;
          case 1:
            // Moving up while scrolled always scrolls too, and moving down past entry 1 always
            // scrolls, so while scrollOffset is above 0 the cursor sits on the third visible line:
            // in row 0, which has 7 entries, entry 3 shows with scrollOffset 1 and entry 6 with 4.
            if (cursorCol != 0) {
              if (scrollOffset != 0) {
                scrollOffset--;
                cursorCol--;
              } else {
                cursorCol--;
              }
            }
            break;
          default:
            break;
          }
          break;
        case 5:
        case 15:
          if ((tutorialMode) && (!pastEnd)) {
            // In tutorial mode, confirm first steps questIndex up to 64; the press after that sets
            // pastEnd, which opens the arrows and the exit check under key 16.
            if (questIndex <= 63) {
              questIndex++;
            } else {
              pastEnd = true;
            }

          }
          else
            switch (subState) {
            case 0:
              subState = 1;
              break;
            // Buying in subState 1 is refused in order when the id is already unlocked (message
            // 7), when canTake is false (message 8), or when money would go negative (message 6).
            // The money test reads costDisplay, which drawWorkScreen sets each frame to the
            // highlighted entry's price, so it uses the value from the last painted frame.
            case 1:
              if (gameState.isUnlocked(currentRecipeId())) {
                messageId = 7;
                messageTimer = 7;
                sound.play(6);
              }
              else if (!gameState.canTake(currentRecipeId())) {
                messageId = 8;
                messageTimer = 7;
                sound.play(6);
              }
              else if (gameState.getMoney() - costDisplay < 0) {
                messageId = 6;
                messageTimer = 7;
                sound.play(6);
              } else {
                // The amount spent is getRecipeCost((byte)0) * 10; for row 0, entry 3 that is 18 *
                // 10 = 180, the same figure drawWorkScreen put in costDisplay.
                gameState.unlock(currentRecipeId());

                gameState.spendMoney(getRecipeCost((byte)0) * 10);
                messageId = 2;
                messageTimer = 7;
                sound.play(9);
              }break;
            default:
              break;
            }
          break;
        case 8:
        case 14:
          if ((tutorialMode) && (!pastEnd)) {
            break;
          }
          switch (subState) {
          case 0:
            if (cursorRow != 2) {
              cursorRow++;
            }
            break;
          case 1:
            if (cursorCol != ingredientCounts[cursorRow] - 1) {
              if (cursorCol > 1) {
                scrollOffset++;
                cursorCol++;
              } else {
                cursorCol++;
              }
            }
            break;
          default:
            break;
          }
          break;
        // Key 16 in subState 0 leaves with action 4, except in tutorial mode: before pastEnd it
        // does nothing, and after pastEnd it leaves only once countUnlocked() is 3, showing
        // message 16 otherwise. In subState 1 it returns to the menu, starts the negative bubble
        // sequence with bubbleTimer -20 and resets the list cursor.
        case 16:
          if (subState == 0)
          {
            if (pastEnd) {
              if (gameState.countUnlocked() == 3) {
                questIndex++;
                pastEnd = false;
                gameScreen.pendingAction = 4;
                break;
              }
              messageId = 16;
              messageTimer = 7;
              break;
            }
            if (!tutorialMode) {
              gameScreen.pendingAction = 4;
            }
            break;
          }
          subState--;
          bubbleTimer = -20;
          cursorCol = 0;
          scrollOffset = 0;
          amountCount = 0;
          break;
        default:
          break;
        }
        break;
      // State 5 lists four entries with cursorRow 0 to 3 and a three-line window; moving down from
      // entry 2 scrolls by one, so entry 3 shows with scrollOffset 1, and moving up from it
      // scrolls back.
      case 5:
        switch (keyCode) {
        case 2:
        case 13:
          if (cursorRow != 0) {
            if (scrollOffset != 0) {
              scrollOffset--;
              cursorRow--;
            } else {
              cursorRow--;
            }
          }
          break;
        case 5:
        case 15:
          // An entry is chosen only if it is not already the selected one (message 10) and
          // cursorRow * 3 does not exceed getStage() (message 9): with getStage() at 4, entries 0
          // and 1 (needing 0 and 3) pass and entry 2 (needing 6) does not. drawInteriorScreen
          // colours the list by the same test.
          if (gameState.getSelectedItem() == cursorRow) {
            messageId = 10;
            messageTimer = 7;
            sound.play(6);
          }
          else if (cursorRow * 3 > gameState.getStage()) {
            messageId = 9;
            messageTimer = 7;
            sound.play(6);
          } else {
            gameState.setSelected(cursorRow);
            messageId = 3;
            messageTimer = 7;
            sound.play(9);
          }break;
        case 8:
        case 14:
          if (cursorRow != 3) {
            if (cursorRow > 1) {
              cursorRow++;
              scrollOffset++;
            } else {
              cursorRow++;
            }
          }
          break;
        case 16:
          gameScreen.pendingAction = 4;
          break;
        default:
          break;
        }
        break;
      // State 7 has two modes set by the day test: when getDay() % 7 != 0 and the step is not 3,
      // the arrows do nothing, confirm advances questIndex up to 2 and key 16 also sets jobDone;
      // otherwise the arrows move cursorRow between 0 and 1 and confirm asks for action 9 or 10.
      case 7:
        switch (keyCode) {
        case 2:
        case 13:
          if (((gameState.getDay() % 7 != 0) && (gameState.getStep() != 3)) || (cursorRow == 0)) break;
          cursorRow--;
          break;
        case 8:
        case 14:
          if (((gameState.getDay() % 7 != 0) && (gameState.getStep() != 3)) || (cursorRow == 1)) break;
          cursorRow++;
          break;
        case 16:
          gameScreen.pendingAction = 4;
          if ((gameState.getDay() % 7 != 0) && (gameState.getStep() != 3))
          {
            jobDone = true;
          }
          break;
        case 5:
        case 15:
          if ((gameState.getDay() % 7 != 0) && (gameState.getStep() != 3))
          {
            if (questIndex != 2) {
              questIndex++;
            }
          }
          else if (cursorRow == 0) {
            gameScreen.pendingAction = 9;
          } else {
            gameScreen.pendingAction = 10;
          }break;
        default:
          break;
        }
        break;
      // State 8 mirrors state 4's navigation, but every arrow press also clears amountCount and
      // costDisplay, so a quantity never carries over to another entry.
      case 8:
        switch (keyCode) {
        case 2:
        case 13:
          if ((tutorialMode) && (!pastEnd)) {
            break;
          }
          amountCount = 0;
          costDisplay = 0;
          switch (subState) {
          case 0:
            if (cursorRow != 0) {
              cursorRow--;
            }
            break;
          case 1:
            if (cursorCol != 0) {
              if (scrollOffset != 0) {
                scrollOffset--;
                cursorCol--;
              } else {
                cursorCol--;
              }
            }break;
          default:
            break;
          }
          break;
        case 8:
        case 14:
          if ((tutorialMode) && (!pastEnd)) {
            break;
          }
          amountCount = 0;
          costDisplay = 0;
          switch (subState) {
          case 0:
            if (cursorRow != 2) {
              cursorRow++;
            }
            break;
          case 1:
            if (cursorCol != ingredientCounts[cursorRow] - 1) {
              if (cursorCol > 1) {
                scrollOffset++;
                cursorCol++;
              } else {
                cursorCol++;
              }
            }
            break;
          default:
            break;
          }
          break;
        // Keys 6/12 raise the quantity while stock plus quantity stays below 10, so stock can
        // reach at most 10; the cost is the unit price times the quantity. With stock 3 on row 0,
        // entry 0 (unit price 5), seven presses give quantity 7 and cost 35.
        case 6:
        case 12:
          if (subState == 1)
            if (gameState.getIngredient(currentRecipeId()) + amountCount < 10) {
              amountCount++;
              costDisplay = getRecipeCost((byte)1) * amountCount;
            }
          break;
        // Keys 4/11 lower the quantity, and from 0 wrap to the most that fits, 10 minus the
        // current stock: with stock 3, one press from 0 gives 7.
        case 4:
        case 11:
          if (subState == 1)
          {
            if (amountCount > 0) {
              amountCount--;
            } else {
              amountCount = (byte)(10 - gameState.getIngredient(currentRecipeId()));
            }
            costDisplay = getRecipeCost((byte)1) * amountCount;
          }
          break;
        case 5:
        case 15:
          if ((tutorialMode) && (!pastEnd)) {
            if (questIndex <= 80) {
              questIndex++;
            } else {
              pastEnd = true;
            }
          }
          else
            switch (subState) {
            case 0:
              subState = 1;
              break;
            // The purchase is refused in order when the id is not unlocked (11), when money minus
            // costDisplay is negative (6), when the quantity is 0 with room left (4), or when it
            // is 0 with stock already 10 (5). Otherwise money is spent, stock added and message 1
            // shown; amountCount is left set here and cleared when that message expires or is
            // dismissed.
            case 1:
              if (!gameState.isUnlocked(currentRecipeId())) {
                messageId = 11;
                messageTimer = 7;
                sound.play(6);
              }
              else if (gameState.getMoney() - costDisplay < 0) {
                messageId = 6;
                messageTimer = 7;
                sound.play(6);
              }
              else if ((amountCount == 0) && (gameState.getIngredient(currentRecipeId()) != 10)) {
                messageId = 4;
                messageTimer = 7;
                sound.play(6);
              }
              else if ((amountCount == 0) && (gameState.getIngredient(currentRecipeId()) == 10)) {
                messageId = 5;
                messageTimer = 7;
                sound.play(6);
              } else {
                gameState.spendMoney(getRecipeCost((byte)1) * amountCount);
                gameState.addIngredient(currentRecipeId(), amountCount);
                costDisplay = 0;
                messageId = 1;
                messageTimer = 7;
                sound.play(9);
              }break;
            default:
              break;
            }
          break;
        // As in state 4, except that the tutorial exit after pastEnd needs more than 4 of each of
        // ingredients 0, 1 and 2, showing message 17 otherwise.
        case 16:
          if (subState == 0)
          {
            if (pastEnd) {
              if ((gameState.getIngredient((byte)0) > 4) && (gameState.getIngredient((byte)1) > 4)
                  && (gameState.getIngredient((byte)2) > 4)) {
                questIndex++;
                pastEnd = false;
                gameScreen.pendingAction = 4;
                break;
              }
              messageId = 17;
              messageTimer = 7;
              break;
            }
            if (!tutorialMode) {
              gameScreen.pendingAction = 4;
            }
            break;
          }
          subState--;
          bubbleTimer = -20;
          cursorCol = 0;
          scrollOffset = 0;
          amountCount = 0;
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
    }
    return false;
  }

  /**
   * Called once per frame. frameCounter counts up to 30000 and restarts at 0; the draw methods use
   * frameCounter % n for blinking and frameCounter == 1 for one-off sounds after a key press reset
   * it to 0. bubbleTimer moves one step toward 0 from either sign.
   */
  public void updateAndPaint(Graphics graphics)
  {
    if (frameCounter < 30000)
      frameCounter += 1;
    else
      frameCounter = 0;
    if (bubbleTimer > 0)
      bubbleTimer -= 1;
    else if (bubbleTimer < 0) {
      bubbleTimer += 1;
    }
    // Messages are set with messageTimer 7: it counts down to 0, drawMessageBar hides the bar once
    // it reads 0, and on the following frame messageId is cleared, so a message shows for 6
    // frames. Message 1 displays amountCount, which is cleared together with it.
    if (messageTimer > 0)
      messageTimer -= 1;
    else if (messageTimer == 0) {
      if (messageId == 1) {
        amountCount = 0;
      }
      messageId = 0;
    }

    // The background goes first so each state's drawing lands on top of it.
    drawBackground(graphics);
    switch (MainGameCanvas.state) {
    case 2:
      drawQuestScreen(graphics);
      break;
    case 3:
      drawMapScreen(graphics);
      break;
    case 4:
      drawWorkScreen(graphics);
      break;
    case 5:
      drawInteriorScreen(graphics);
      break;
    case 7:
      drawOrderScreen(graphics);
      break;
    case 8:
      drawBakeScreen(graphics);
      break;
    case 9:
      drawEndScreen(graphics);
      break;
    default:
      break;
    }
  }

  /**
   * Splits s at the first '#': the part before is a label drawn above the body (h - 4 against h +
   * 14, or h - 3 against h + 16 in tutorial mode, which also moves both 5 pixels right), the part
   * after is the body; without '#' the whole line is the body. For "A#hello" the label is "A" and
   * the body "hello". The body's end comes from dialogLines[questIndex], the string every caller
   * passes.
   */
  private void drawSpeakerLine(Graphics graphics, String s, int h)
  {
    int bodyStart = 0;
    int sep = s.indexOf("#");
    if (sep != -1) {
      String label = s.substring(bodyStart, sep);
      if (tutorialMode)
        graphics.drawString(label, imageX[0] + 58, imageY[0] + h + 1 - 4, 17);
      else {
        graphics.drawString(label, imageX[0] + 53, imageY[0] + h - 4, 17);
      }
      bodyStart = sep + 1;
    }
    String body = s.substring(bodyStart, dialogLines[questIndex].length());
    if (tutorialMode)
      graphics.drawString(body, imageX[0] + 58, imageY[0] + h + 16, 17);
    else
      graphics.drawString(body, imageX[0] + 53, imageY[0] + h + 14, 17);
  }

  /**
   * Draws the scene's opening card: a black 176-by-176 square with bars at top and bottom, twelve
   * sparkle squares from sparkleOffsets in three groups of four, then the step title and its
   * question line in a grey that brightens each frame.
   */
  private void drawDialogBox(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.fillRect(imageX[0] - leftInset - 4, imageY[0] - topInset, 176, 176);
    graphics.setColor(0xb60055);
    graphics.fillRect(imageX[0] - leftInset - 4, imageY[0] - topInset - 1, 176, 3);
    graphics.fillRect(imageX[0] - leftInset - 4, imageY[0] - topInset + 172, 176, 6);
    graphics.setColor(0xffffff);
    // Index i picks a colour (the first two fixed, the last two white) and one entry in each
    // group: i, i + 4 and i + 8. The groups show while bubbleTimer is 6 to 7, 5 to 6 and 4 to 5,
    // so after state 2 sets it to 10 they appear in turn over four frames. The first group shifts
    // right by leftInset and the third left by it.
    for (int i = 0; i < 4; i++) {
      if (i == 0)
        graphics.setColor(0x242455);
      else if (i == 1)
        graphics.setColor(0x494955);
      else
        graphics.setColor(0xffffff);
      if ((bubbleTimer > 5) && (bubbleTimer < 8)) {
        graphics.fillRect(imageX[0] + sparkleOffsets[i][0] + leftInset, imageY[0] + sparkleOffsets[i][1], 12, 12);
      }
      if ((bubbleTimer > 4) && (bubbleTimer < 7)) {
        graphics.fillRect(imageX[0] + sparkleOffsets[(i + 4)][0], imageY[0] + sparkleOffsets[(i + 4)][1], 12, 12);
      }
      if ((bubbleTimer > 3) && (bubbleTimer < 6)) {
        graphics.fillRect(imageX[0] + sparkleOffsets[(i + 8)][0] - leftInset, imageY[0] + sparkleOffsets[(i + 8)][1], 12, 12);
      }
    }

    if (frameCounter == 1) {
      sound.play(11);
    }
    if (fadeAlpha != 240) {
      fadeAlpha += 30;
    }
    graphics.setColor(fadeAlpha, fadeAlpha, fadeAlpha);
    graphics.drawString(titleText, imageX[0] + 88 - leftInset - 3, imageY[0] + 35, 17);
    // questionLines is indexed by step - 1, so step 1 shows the first line of the title file.
    graphics.drawString(questionLines[(gameState.getStep() - 1)], imageX[0] + 88 - leftInset - 3, imageY[0] + 65, 17);
  }

  /**
   * Before the first key press the opening card is shown, or at step 14 a fading fixed text. After
   * it, column 0 of recipeTable[recipeOffset + questIndex] picks the scene layout and
   * drawDialogText writes the current line; column value 6 draws three fixed text lines instead.
   */
  private void drawQuestScreen(Graphics graphics)
  {
    if (!questStarted) {
      if (gameState.getStep() != 14) {
        drawDialogBox(graphics);
        return;
      }
      // At step 14 this fade runs the same 0-to-240 ramp as drawDialogBox, 30 per frame.
      if (fadeAlpha != 240) {
        fadeAlpha += 30;
      }
      graphics.setColor(fadeAlpha, fadeAlpha, fadeAlpha);
      graphics.drawString("\u7ed3\u675f...", imageX[0] + 88 - leftInset, imageY[0] + 30, 17);
      return;
    }

    // The key press that started the scene set frameCounter to 0, so this sound plays on the first
    // frame painted after it.
    if (frameCounter == 1) {
      if (gameState.getStep() != 14)
        sound.play(12);
      else {
        sound.play(5);
      }
    }
    graphics.setColor(0xff6c55);
    graphics.fillRect(imageX[0] - leftInset - 4, imageY[0] + 26, 176, 69);
    graphics.setColor(0xffffff);
    graphics.drawRect(imageX[0] - 2, imageY[0] + 28, 115, 63);
    graphics.setColor(0);
    graphics.drawRect(imageX[0] - 1, imageY[0] + 29, 113, 61);
    graphics.setColor(0xb60055);
    graphics.fillRect(imageX[0] - leftInset - 4, imageY[0] - topInset - 1, 176, 3);
    graphics.fillRect(imageX[0] - leftInset - 4, imageY[0] - topInset + 172, 176, 6);
    if (((gameState.getStep() != 1) || (questIndex >= 29)) && (gameState.getStep() != 14))
    {
      graphics.drawImage(images[8], imageX[0] - leftInset + 133, imageY[0] - topInset + 168, 20);
    }

    switch (recipeTable[(recipeOffset + questIndex)][0]) {
    case 0:
      graphics.drawImage(images[1], imageX[0], imageY[0] + 30, 20);
      graphics.drawImage(images[2], imageX[0] + 10, imageY[0] + 55, 20);
      // The blink test frameCounter % 5 == 0 || frameCounter % 7 == 0 holds on 11 of every 35
      // frames: 7 multiples of 5 plus 5 multiples of 7, less the shared 35.
      if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0)) {
        graphics.drawImage(images[9], imageX[0] + 29, imageY[0] + 79, 20);
      }
      else if (frameCounter % 13 == 0)
        graphics.drawImage(images[17], imageX[0] + 24, imageY[0] + 70, 20);
      drawDialogText(graphics);
      break;
    case 1:
      graphics.drawImage(images[0], imageX[0], imageY[0] + 30, 20);
      graphics.drawImage(images[4], imageX[0] + 70, imageY[0] + 52, 20);
      if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0)) {
        graphics.drawImage(images[11], imageX[0] + 77, imageY[0] + 78, 20);
      }
      drawDialogText(graphics);
      break;
    case 2:
      graphics.drawImage(images[0], imageX[0], imageY[0] + 30, 20);
      graphics.drawImage(images[2], imageX[0] + 10, imageY[0] + 55, 20);
      graphics.drawImage(images[3], imageX[0] + 70, imageY[0] + 50, 20);
      // Column 1 of the row picks which figure blinks: 2 or less uses images[9], more uses this
      // scene's own image. drawDialogText uses the same column to place the bubble at the top
      // (below 3) or at the bottom.
      if (recipeTable[(questIndex + recipeOffset)][1] <= 2) {
        if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0))
          graphics.drawImage(images[9], imageX[0] + 29, imageY[0] + 79, 20);
      }
      else if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0)) {
        graphics.drawImage(images[10], imageX[0] + 79, imageY[0] + 76, 20);
      }

      if (frameCounter % 13 == 0)
        graphics.drawImage(images[17], imageX[0] + 24, imageY[0] + 70, 20);
      else if (frameCounter % 17 == 0) {
        graphics.drawImage(images[18], imageX[0] + 75, imageY[0] + 67, 20);
      }
      drawDialogText(graphics);
      break;
    case 3:
      graphics.drawImage(images[1], imageX[0], imageY[0] + 30, 20);
      graphics.drawImage(images[2], imageX[0] + 10, imageY[0] + 55, 20);
      graphics.drawImage(images[7], imageX[0] + 70, imageY[0] + 58, 20);
      if (recipeTable[(questIndex + recipeOffset)][1] <= 2) {
        if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0))
          graphics.drawImage(images[9], imageX[0] + 29, imageY[0] + 79, 20);
      }
      else if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0)) {
        graphics.drawImage(images[12], imageX[0] + 74, imageY[0] + 77, 20);
      }

      if (frameCounter % 13 == 0) {
        graphics.drawImage(images[17], imageX[0] + 24, imageY[0] + 70, 20);
      }
      drawDialogText(graphics);
      break;
    case 4:
      graphics.drawImage(images[1], imageX[0], imageY[0] + 30, 20);
      graphics.drawImage(images[2], imageX[0] + 10, imageY[0] + 55, 20);
      graphics.drawImage(images[13], imageX[0] + 70, imageY[0] + 53, 20);
      if (recipeTable[(questIndex + recipeOffset)][1] <= 2) {
        if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0))
          graphics.drawImage(images[9], imageX[0] + 29, imageY[0] + 79, 20);
      }
      else if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0)) {
        graphics.drawImage(images[15], imageX[0] + 78, imageY[0] + 76, 20);
      }

      if (frameCounter % 13 == 0)
        graphics.drawImage(images[17], imageX[0] + 24, imageY[0] + 70, 20);
      else if (frameCounter % 19 == 0) {
        graphics.drawImage(images[19], imageX[0] + 74, imageY[0] + 66, 20);
      }
      drawDialogText(graphics);
      break;
    case 5:
      graphics.drawImage(images[1], imageX[0], imageY[0] + 30, 20);
      graphics.drawImage(images[2], imageX[0] + 10, imageY[0] + 55, 20);
      graphics.drawImage(images[14], imageX[0] + 70, imageY[0] + 49, 20);
      if (recipeTable[(questIndex + recipeOffset)][1] <= 2) {
        if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0))
          graphics.drawImage(images[9], imageX[0] + 29, imageY[0] + 79, 20);
      }
      else if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0)) {
        graphics.drawImage(images[16], imageX[0] + 77, imageY[0] + 75, 20);
      }

      if (frameCounter % 13 == 0)
        graphics.drawImage(images[17], imageX[0] + 24, imageY[0] + 70, 20);
      else if (frameCounter % 19 == 0) {
        graphics.drawImage(images[20], imageX[0] + 73, imageY[0] + 66, 20);
      }
      drawDialogText(graphics);
      break;
    case 6:
      graphics.setColor(0xffffff);
      graphics.drawString("- \u7ed3\u675f -", imageX[0] + 88 - 3 - leftInset, imageY[0] + 35, 17);
      graphics.drawString("\u8f9b\u82e6\u4e86", imageX[0] + 88 - 3 - leftInset, imageY[0] + 50, 17);
      graphics.drawString("Bakerysoft", imageX[0] + 88 - 3 - leftInset, imageY[0] + 70, 17);
      break;
    default:
      break;
    }
  }

  private void drawDialogText(Graphics graphics)
  {
    // Rows whose column 1 is below 3 get a bubble at the top, its tail under x + 80 for scene 1
    // and x + 25 otherwise; other rows get one at the bottom, skipped in tutorial mode. fadeAlpha
    // drops by 40 per frame from the 240 set by the key press and reaches 0 after 6 frames; when
    // this and the tutorial box both run it drops twice, still landing on 0 because 240 is a
    // multiple of 40.
    if (recipeTable[(recipeOffset + questIndex)][1] < 3) {
      graphics.setColor(0xffffff);
      graphics.fillRoundRect(imageX[0] - 28 - 4, imageY[0] - topInset + 2, 176, 40, 10, 10);
      graphics.setColor(0xff00aa);
      graphics.drawRoundRect(imageX[0] - 28 - 4, imageY[0] - topInset + 2, 175, 40, 10, 10);
      if (recipeTable[(recipeOffset + questIndex)][0] == 1)
        graphics.drawImage(images[5], imageX[0] + 80, imageY[0] - topInset + 42, 20);
      else {
        graphics.drawImage(images[5], imageX[0] + 25, imageY[0] - topInset + 42, 20);
      }
      if (fadeAlpha != 0) {
        fadeAlpha -= 40;
      }
      graphics.setColor(fadeAlpha, fadeAlpha, fadeAlpha);
      // Lines longer than 7 characters use a different base offset for the label and body than
      // shorter ones.
      if (dialogLines[questIndex].length() > 7)
        drawSpeakerLine(graphics, dialogLines[questIndex], 12 - topInset - 4);
      else
        drawSpeakerLine(graphics, dialogLines[questIndex], 5 - topInset + 2);
    }
    else if (!tutorialMode) {
      graphics.setColor(0xffffff);
      graphics.fillRoundRect(imageX[0] - 28 - 4, imageY[0] + 98, 176, 40, 10, 10);
      graphics.setColor(0xff00aa);
      graphics.drawRoundRect(imageX[0] - 28 - 4, imageY[0] + 98, 175, 40, 10, 10);
      graphics.drawImage(images[6], imageX[0] + 80, imageY[0] + 95, 20);
      if (fadeAlpha != 0) {
        fadeAlpha -= 40;
      }
      graphics.setColor(fadeAlpha, fadeAlpha, fadeAlpha);
      if (dialogLines[questIndex].length() > 7)
        drawSpeakerLine(graphics, dialogLines[questIndex], 104);
      else {
        drawSpeakerLine(graphics, dialogLines[questIndex], 97);
      }
    }
    // The tutorial box shows the two numbered choices that keys 1 and 2 answer in handleKey state
    // 2.
    if (tutorialMode) {
      graphics.setColor(0xffffff);
      graphics.fillRoundRect(imageX[0] - 28 - 4, imageY[0], 176, 40, 10, 10);
      graphics.setColor(0xff00aa);
      graphics.drawRoundRect(imageX[0] - 28 - 4, imageY[0], 175, 40, 10, 10);
      graphics.drawImage(images[5], imageX[0] + 25, imageY[0] + 40, 20);
      if (fadeAlpha != 0) {
        fadeAlpha -= 40;
      }
      graphics.setColor(fadeAlpha, fadeAlpha, fadeAlpha);
      graphics.drawString("1:\u6069,\u5e2e\u6211\u5427\u3002", imageX[0] + 5, imageY[0] + 4, 20);
      graphics.drawString("2:\u4e0d\u7528,\u6211\u81ea\u5df1\u6765\u3002", imageX[0] + 5, imageY[0] + 22, 20);
    }
  }

  /**
   * Draws the tutorial speaker scene for states 3, 4 and 8 only. It uses charImages, which
   * loadImages fills only when tutorialMode is already true at load time, so tutorial mode must be
   * on before enterScreen runs. questIndex 42 always uses the longer-line offset.
   */
  private void drawCharacterDialog(Graphics graphics)
  {
    switch (MainGameCanvas.state) {
    case 3:
    case 4:
    case 8:
      graphics.drawImage(charImages[0], imageX[0] + 15, imageY[0] + 65, 20);
      graphics.drawImage(charImages[1], imageX[0] + 75, imageY[0] + 68, 20);
      graphics.setColor(0xffffff);
      graphics.fillRoundRect(imageX[0] - 28, imageY[0] + 100 - 5, 176, 40, 10, 10);
      graphics.setColor(0);
      graphics.drawRoundRect(imageX[0] - 28, imageY[0] + 99 - 5, 175, 40, 10, 10);
      graphics.setColor(0);
      if ((dialogLines[questIndex].length() > 7) || (questIndex == 42))
        drawSpeakerLine(graphics, dialogLines[questIndex], 99);
      else {
        drawSpeakerLine(graphics, dialogLines[questIndex], 96);
      }
      // The same 11-in-35 blink as drawQuestScreen; on frames that do not blink, every 13th shows
      // charImages[4] instead.
      if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0)) {
        if (recipeTable[(questIndex + recipeOffset)][1] <= 2)
          graphics.drawImage(charImages[2], imageX[0] + 34, imageY[0] + 89, 20);
        else
          graphics.drawImage(charImages[3], imageX[0] + 79, imageY[0] + 87, 20);
      }
      else {
        if (frameCounter % 13 != 0) break;
        graphics.drawImage(charImages[4], imageX[0] + 29, imageY[0] + 80, 20);
      }

      break;
    default:
      break;
    }
  }

  /**
   * Draws the map: background and sky band, the eight corner pieces placed by loadImages, then
   * either the marker view or the title card, then any open gameScreen panel or shop menu, and the
   * message bar on top.
   */
  private void drawMapScreen(Graphics graphics)
  {
    graphics.setColor(0xff0055);
    graphics.fillRect(imageX[0] - leftInset, imageY[0] - topInset, 176, 178);
    graphics.setColor(0x0092ff);
    graphics.fillRect(imageX[0] - leftInset, imageY[0] - topInset - 1, 176, 37);
    graphics.drawImage(images[0], imageX[0] - leftInset, imageY[0] - topInset + 27, 20);
    for (int i = 0; i < 8; i++) {
      graphics.drawImage(images[(18 + i)], imageX[(18 + i)], imageY[(18 + i)], 20);
    }
    // The marker view shows while a position is being picked or in tutorial mode. The marker is
    // images[stage] at stageOffsets[stage - 1], and images[stage + 8] is one of the five labels
    // loaded at slots 9 to 13.
    if ((pickingWorker) || (tutorialMode))
    {
      graphics.drawImage(images[stage], imageX[0] + stageOffsets[(stage - 1)][0], imageY[0] + stageOffsets[(stage - 1)][1] - topInset + 7, 20);
      graphics.drawImage(images[6], imageX[0] + 88 - leftInset, imageY[0] - topInset + 17, 3);
      graphics.drawImage(images[(stage + 8)], imageX[(stage + 8)] + 59, imageY[0] - topInset + 18, 3);
      if (!tutorialMode) {
        // The two arrows jitter by frameCounter % 3 pixels; at stage 5 only the one at x + 17 is
        // drawn and at stage 1 only the one at x + 92, matching the limits handleKey puts on
        // stage.
        if (stage == 5) {
          graphics.drawImage(images[7], imageX[0] + 17 - frameCounter % 3, imageY[0] - topInset + 11, 20);
        }
        else if (stage == 1)
          graphics.drawImage(images[8], imageX[0] + 92 + frameCounter % 3, imageY[0] - topInset + 11, 20);
        else {
          graphics.drawImage(images[7], imageX[0] + 17 - frameCounter % 3, imageY[0] - topInset + 11, 20);
          graphics.drawImage(images[8], imageX[0] + 92 + frameCounter % 3, imageY[0] - topInset + 11, 20);
        }

        graphics.setColor(0x4a6dad);
        graphics.drawRect(imageX[0] - 5, imageY[0] + 64, 130, 72);
        graphics.setColor(0xffffff);
        graphics.fillRect(imageX[0] - 5, imageY[0] + 64, 130, 72);
        graphics.setColor(0xff00aa);
        graphics.drawRect(imageX[0] - 4, imageY[0] + 65, 127, 69);
        String hintText = getHintText();

        int lineLength = 6;
        int numLine = hintText.length() / lineLength;
        int lastPos = 0;

        graphics.setColor(0);
        int j;
        for (j = 0; j < numLine; j++) {
          graphics.drawString(hintText.substring(lastPos, (j + 1) * lineLength), 
            imageX[0] + 88 - leftInset, 
            imageY[0] + 72 + j * 20, 
            17);
          lastPos += lineLength;
        }
        graphics.drawString(hintText.substring(lastPos, hintText.length()), 
          imageX[0] + 88 - leftInset, 
          imageY[0] + 72 + j * 20, 
          17);
        graphics.setColor(0xffffff);
        graphics.fillRect(imageX[0] + 15, imageY[0] + 147, 31, 5);
        graphics.drawImage(images[17], imageX[0] + 14, imageY[0] + 148, 20);
        graphics.fillRect(imageX[0] + 73, imageY[0] + 147, 31, 5);
        graphics.drawImage(images[16], imageX[0] + 72, imageY[0] + 148, 20);
        for (int i = 0; i < buttonOffsets.length; i++) {
          graphics.drawImage(images[15], imageX[0] + buttonOffsets[i][0], imageY[0] + buttonOffsets[i][1] + 7, 
            20);
        }
      }
      else {
        drawCharacterDialog(graphics);
      }
    }
    else {
      // With no position being picked, the card shows the title, day and subtitle texts built in
      // enterScreen.
      graphics.setColor(0xffffff);
      graphics.fillRect(imageX[0] + 13, imageY[0] + 67, 94, 66);
      graphics.setColor(0xff00aa);
      graphics.drawRect(imageX[0] + 14, imageY[0] + 68, 91, 63);
      graphics.setColor(0);
      graphics.drawString(titleText, imageX[0] + 88 - leftInset, imageY[0] + 73, 17);
      graphics.drawString(dayText, imageX[0] + 88 - leftInset, imageY[0] + 93, 17);
      graphics.drawString(subtitleText, imageX[0] + 88 - leftInset, imageY[0] + 105, 17);
      graphics.drawImage(images[26], imageX[0] + 88 - leftInset, imageY[0] + 124, 3);
    }
    // The panel and the shop inventory draw over the map. While the menu is open, each frame adds
    // one to shopCanvas.reportTicks and clears shopCanvas.pendingAction.
    if (gameScreen.panelOpen) {
      gameScreen.paint(graphics);
    }
    if (menuOpen) {
      shopCanvas.paintInventory(graphics);
      shopCanvas.reportTicks += 1;
      shopCanvas.pendingAction = 0;
    }
    drawMessageBar(graphics);
  }

  /**
   * Chooses the hint by marker position, using the same day test and step and unlock counts as
   * handleKey; a stage outside 1 to 5 falls through to the final fallback string.
   */
  private String getHintText() {
    switch (stage) {
    case 3:
      if ((gameState.getDay() % 7 == 0) || (gameState.getStep() == 3)) {
        return "\u4eca\u5929\u627e\u4e09\u690d\u7ea6\u4f1a\u53bb";
      }
      return "\u4eca\u5929\u4e5f\u8981\u70e4\u51fa\u7f8e\u5473\u7684\u9762\u5305";
    case 2:
      if (gameState.getStep() == 1) {
        return "\u6839\u636e\u7b49\u7ea7\u53ef\u62db\u65b0\u7684\u6253\u5de5\u4eba\u5458";
      }
      return "\u8d8a\u597d\u7684\u6253\u5de5\u4eba\u5458\u83b7\u5c0f\u8d39\u7684\u51e0\u7387\u8d8a\u9ad8";
    case 1:
      if (gameState.getStep() == 1) {
        return "\u7b49\u7ea7\u63d0\u9ad8\u540e\u53ef\u4ee5\u8d2d\u4e70\u65b0\u7684\u5236\u4f5c\u65b9\u6cd5";
      }
      if ((gameState.getStep() == 2) && (gameState.countUnlocked() != gameState.getMaxCount())) {
        return "\u6dfb\u52a0\u4e86\u65b0\u7684\u5236\u4f5c\u65b9\u6cd5";
      }
      if ((gameState.getStep() > 4) && (gameState.countUnlocked() != gameState.getMaxCount()) && (gameState.getStep() != 13)) {
        return "\u6dfb\u52a0\u4e86\u65b0\u7684\u5236\u4f5c\u65b9\u6cd5";
      }
      return "\u6ca1\u6709\u65b0\u7684\u5236\u4f5c\u65b9\u6cd5";
    case 4:
      if ((gameState.getDay() % 7 == 0) || (gameState.getStep() == 3)) {
        return "\u5468\u672b\u662f\u548c\u771f\u8d24\u7ea6\u4f1a\u7684\u65e5\u5b50\uff01";
      }
      return "\u4e0e\u771f\u8d24\u89c1\u9762\u5fc3\u60c5\u6109\u5feb\u3002";
    case 5:
      if (gameState.getStep() == 1) {
        return "\u5148\u9009\u62e9\u6570\u91cf\u518d\u8d2d\u4e70";
      }
      if (gameState.countUnlocked() != gameState.getMaxCount()) {
        return "\u53ea\u6709\u62e5\u6709\u76f8\u5173\u5236\u4f5c\u65b9\u6cd5\u624d\u80fd\u8d2d\u4e70\u6750\u6599\u3002";
      }
      return "\u6750\u6599\u6839\u636e\u6240\u5e26\u5236\u4f5c\u65b9\u6cd5\uff0c\u8d2d\u4e70\u4e94\u4e2a\u4ee5\u4e0a";
    default:
      break;
    }
    return "\u9519\u8bef\uff1a\u8bf7\u4e0e\u7ba1\u7406\u5458\u8054\u7cfb";
  }

  /**
   * Draws the three category icons 18 pixels apart; the selected one's outline blinks on every
   * third frame in subState 0 and stays drawn in subState 1. In subState 0 the category name gets
   * a 1-pixel black shadow and comes from materialNames 0 to 2 in state 8 and 3 to 5 otherwise.
   */
  private void drawMaterialMenu(Graphics graphics)
  {
    for (int i = 0; i < 3; i++) {
      graphics.setColor(0xffffff);
      graphics.fillRect(imageX[0] + 2, imageY[0] + 85 + i * 18, 20, 15);
      graphics.setColor(0xb600aa);
      if ((cursorRow == i) && (frameCounter % 3 == 0))
        graphics.drawRect(imageX[0] + 2, imageY[0] + 85 + i * 18, 19, 14);
      else if ((cursorRow == i) && (subState == 1)) {
        graphics.drawRect(imageX[0] + 2, imageY[0] + 85 + i * 18, 19, 14);
      }
      graphics.drawImage(images[(52 + i)], imageX[0] + 3, imageY[0] + 86 + i * 18, 20);
    }
    if (subState == 0)
      if (MainGameCanvas.state == 8) {
        graphics.setColor(0);
        graphics.drawString(materialNames[cursorRow], imageX[0] + 31, imageY[0] + 105, 20);
        graphics.setColor(0xffffff);
        graphics.drawString(materialNames[cursorRow], imageX[0] + 30, imageY[0] + 104, 20);
      }
      else {
        graphics.setColor(0);
        graphics.drawString(materialNames[(cursorRow + 3)], imageX[0] + 31, imageY[0] + 105, 20);
        graphics.setColor(0xffffff);
        graphics.drawString(materialNames[(cursorRow + 3)], imageX[0] + 30, imageY[0] + 104, 20);
      }
  }

  /**
   * Draws the frame shared by states 4, 5, 7, 8 and 9; state 9 leaves out the tab on the left.
   */
  private void drawPanel(Graphics graphics)
  {
    graphics.setColor(0xda0055);
    graphics.fillRect(imageX[0], imageY[0], 120, 140);
    graphics.setColor(0xff9255);
    graphics.fillRect(imageX[0] - 5, imageY[0] + 75, 130, 70);
    if (MainGameCanvas.state != 9) {
      graphics.setColor(0xda0055);
      graphics.fillRect(imageX[0] - leftInset, imageY[0] + 67, 55 + leftInset, 12);
      graphics.setColor(0xffffff);
      graphics.fillRect(imageX[0] - leftInset + 20, imageY[0] + 61, 33 + leftInset, 16);
    }
    graphics.setColor(0xda0055);
    graphics.fillRect(imageX[0] + 85, imageY[0] + 141, 176 - leftInset - 85, 9);
    graphics.setColor(0xffffff);
    graphics.drawRect(imageX[0] + 2, imageY[0] - 7, 115, 63);
    graphics.setColor(0);
    graphics.drawRect(imageX[0] + 3, imageY[0] - 6, 113, 61);
  }

  private void drawStripes(Graphics graphics)
  {
    graphics.setColor(0x00ffaa);
    graphics.fillRect(imageX[0] + 4, imageY[0] - 5, 112, 18);
    graphics.setColor(0x92ffaa);
    graphics.fillRect(imageX[0] + 4, imageY[0] + 13, 112, 24);
    graphics.setColor(0xdaffaa);
    graphics.fillRect(imageX[0] + 4, imageY[0] + 37, 112, 18);
  }

  /**
   * Picks one of four bubbles by bubbleTimer: 14 to 8 and 6 to 1 follow the 15 set on entry, -14
   * to -8 and -6 to -1 follow the -20 set when leaving a list; 7, -7, 0 and values beyond these
   * ranges show none. State 8 uses its own set of texts.
   */
  private void drawReactionBubble(Graphics graphics)
  {
    if ((bubbleTimer > 7) && (bubbleTimer < 15)) {
      graphics.setColor(0xffffff);
      graphics.fillRoundRect(imageX[0] + 20, imageY[0] + 6, 80, 25, 10, 10);
      graphics.setColor(0);
      graphics.drawRoundRect(imageX[0] + 20, imageY[0] + 6, 79, 24, 10, 10);
      if (MainGameCanvas.state == 8)
        graphics.drawString("\u4f60\u597d", imageX[0] + 25, imageY[0] + 9, 20);
      else {
        graphics.drawString("\u6211\u6765\u4e86", imageX[0] + 25, imageY[0] + 9, 20);
      }
    }
    else if ((bubbleTimer < -7) && (bubbleTimer > -15)) {
      graphics.setColor(0xffffff);
      graphics.fillRoundRect(imageX[0] + 20, imageY[0] + 6, 80, 25, 10, 10);
      graphics.setColor(0);
      graphics.drawRoundRect(imageX[0] + 20, imageY[0] + 6, 79, 24, 10, 10);
      if (MainGameCanvas.state == 8)
        graphics.drawString("\u4e0b\u6b21\u518d\u6765", imageX[0] + 25, imageY[0] + 9, 20);
      else {
        graphics.drawString("\u4fbf\u5b9c\u5356\uff1f", imageX[0] + 25, imageY[0] + 9, 20);
      }
    }
    else if ((bubbleTimer > 0) && (bubbleTimer < 7)) {
      graphics.setColor(0xffffff);
      graphics.fillRoundRect(imageX[0] + 20, imageY[0] - 4, 110, 25, 10, 10);
      graphics.setColor(0);
      graphics.drawRoundRect(imageX[0] + 20, imageY[0] - 4, 109, 24, 10, 10);
      if (MainGameCanvas.state == 8)
        graphics.drawString("\u6211\u53c8\u6765\u4e86", imageX[0] + 25, imageY[0] - 1, 20);
      else {
        graphics.drawString("\u6109\u5feb\u7684\u65e9\u6668", imageX[0] + 30, imageY[0] - 1, 20);
      }
    }
    else if ((bubbleTimer < 0) && (bubbleTimer > -7)) {
      graphics.setColor(0xffffff);
      graphics.fillRoundRect(imageX[0] + 20, imageY[0] - 4, 110, 25, 10, 10);
      graphics.setColor(0);
      graphics.drawRoundRect(imageX[0] + 20, imageY[0] - 4, 109, 24, 10, 10);
      if (MainGameCanvas.state == 8)
        graphics.drawString("\u4ec0\u4e48\uff1f", imageX[0] + 25, imageY[0] - 1, 20);
      else
        graphics.drawString("\u518d\u60f3\u4e00\u60f3", imageX[0] + 25, imageY[0] - 1, 20);
    }
  }

  /**
   * State 8's screen: subState 0 shows the scene and, in tutorial mode before pastEnd, the speaker
   * dialog; subState 1 shows the list with money, cost, quantity and stock.
   */
  private void drawBakeScreen(Graphics graphics)
  {
    drawPanel(graphics);
    graphics.drawImage(images[19], imageX[0] + 51, imageY[0] + 75, 20);
    graphics.drawImage(images[27], imageX[0] + 88, imageY[0] + 144, 20);
    graphics.drawImage(images[20], imageX[0] + 81, imageY[0] + 140, 20);
    graphics.drawImage(images[26], imageX[0] + 5, imageY[0] + 64, 20);
    for (int i = 0; i < 8; i++) {
      graphics.drawImage(images[(57 + i)], imageX[(57 + i)], imageY[(57 + i)], 20);
    }
    drawMaterialMenu(graphics);

    switch (subState) {
    case 0:
      graphics.drawImage(images[29], imageX[0] + 4, imageY[0] - 5, 20);
      graphics.drawImage(images[0], imageX[0] + 52, imageY[0] + 16, 20);
      graphics.drawImage(images[1], imageX[0] + 72, imageY[0] + 26, 20);
      drawReactionBubble(graphics);
      for (int i = 0; i < 4; i++) {
        graphics.drawImage(images[2], imageX[0] + heartOffsets[i][0], imageY[0] + heartOffsets[i][1] - 9, 
          20);
      }
      // The speaker dialog shows exactly while handleKey is ignoring the arrow keys for the
      // tutorial.
      if ((tutorialMode) && (!pastEnd))
        drawCharacterDialog(graphics);
      break;
    case 1:
    {
      drawStripes(graphics);
      graphics.drawImage(images[21], imageX[0] + 24, imageY[0] - 1, 20);
      graphics.drawImage(images[23], imageX[0] + 93, imageY[0] + 1, 20);
      graphics.setColor(0);
      graphics.fillRect(imageX[0] + 72, imageY[0] + 41, 32, 7);
      graphics.drawImage(images[22], imageX[0] + 54, imageY[0] + 40, 20);
      graphics.drawImage(images[23], imageX[0] + 105, imageY[0] + 43, 20);
      graphics.setColor(0);
      graphics.fillRect(imageX[0] + 30, imageY[0] + 41, 9, 7);
      graphics.drawImage(images[24], imageX[0] + 5, imageY[0] + 41, 20);
      graphics.drawImage(images[25], imageX[0] + 45, imageY[0] + 42, 20);
      // The two arrow images blink on every third frame only while the highlighted item's stock is
      // below 10, the cap keys 6/12 keep.
      if ((frameCounter % 3 == 0) && (gameState.getIngredient(currentRecipeId()) < 10)) {
        graphics.drawImage(images[30], imageX[0] + 25, imageY[0] + 42, 20);
        graphics.drawImage(images[31], imageX[0] + 40, imageY[0] + 42, 20);
      }
      // Only row 0 has enough entries to scroll, so only it gets the scroll arrows: the lower one
      // alone at its first entry, the upper one alone at its last, both in between.
      if (cursorRow == 0)
        if (cursorCol == 0)
          graphics.drawImage(images[18], imageX[0] + 60, imageY[0] + 142, 20);
        else if (cursorCol == ingredientCounts[cursorRow] - 1)
          graphics.drawImage(images[17], imageX[0] + 60, imageY[0] + 78, 20);
        else {
          graphics.drawImage(images[17], imageX[0] + 60, imageY[0] + 78, 20);
          graphics.drawImage(images[18], imageX[0] + 60, imageY[0] + 142, 20);
        }
      // Each row lists three names starting at its offset in cakeNames (0, 7 or 10) plus
      // scrollOffset, row 2 listing two; the highlight is red when the id is unlocked, and
      // otherwise another colour with images[56] as the picture.
      switch (cursorRow) {
      case 0:
        if (gameState.isUnlocked(currentRecipeId())) {
          graphics.drawImage(images[(3 + cursorCol)], imageX[0] + 60, imageY[0] + 36, 33);
          for (int i = 0; i < 3; i++) {
            if (cursorCol == i + scrollOffset) {
              graphics.setColor(0xff1111);
              graphics.fillRect(imageX[0] + 28, imageY[0] + 86 + i * 18, 98, 18);
            }
            graphics.setColor(0);
            graphics.drawString(cakeNames[(i + scrollOffset)], imageX[0] + 30, imageY[0] + 86 + i * 18, 
              20);
          }
        } else {
          graphics.drawImage(images[56], imageX[0] + 60, imageY[0] + 36, 33);
          for (int i = 0; i < 3; i++) {
            if (cursorCol == i + scrollOffset) {
              graphics.setColor(0xb60055);
              graphics.fillRect(imageX[0] + 28, imageY[0] + 86 + i * 18, 98, 18);
            }
            graphics.setColor(0);
            graphics.drawString(cakeNames[(i + scrollOffset)], imageX[0] + 30, imageY[0] + 86 + i * 18, 
              20);
          }
        } break;
      case 1:
        if (gameState.isUnlocked(currentRecipeId())) {
          graphics.drawImage(images[(10 + cursorCol)], imageX[0] + 60, imageY[0] + 36, 33);
          for (int i = 0; i < 3; i++) {
            if (cursorCol == i) {
              graphics.setColor(0xff1111);
              graphics.fillRect(imageX[0] + 28, imageY[0] + 86 + i * 18, 98, 18);
            }
            graphics.setColor(0);
            graphics.drawString(cakeNames[(i + 7 + scrollOffset)], imageX[0] + 30, imageY[0] + 86 + i * 18, 
              20);
          }
        } else {
          graphics.drawImage(images[56], imageX[0] + 60, imageY[0] + 36, 33);
          for (int i = 0; i < 3; i++) {
            if (cursorCol == i) {
              graphics.setColor(0xb60055);
              graphics.fillRect(imageX[0] + 28, imageY[0] + 86 + i * 18, 98, 18);
            }
            graphics.setColor(0);
            graphics.drawString(cakeNames[(i + 7 + scrollOffset)], imageX[0] + 30, imageY[0] + 86 + i * 18, 
              20);
          }
        } break;
      case 2:
        if (gameState.isUnlocked(currentRecipeId())) {
          graphics.drawImage(images[(13 + cursorCol)], imageX[0] + 60, imageY[0] + 36, 33);
          for (int i = 0; i < 2; i++) {
            if (cursorCol == i + scrollOffset) {
              graphics.setColor(0xff1111);
              graphics.fillRect(imageX[0] + 28, imageY[0] + 86 + i * 18, 98, 18);
            }
            graphics.setColor(0);
            graphics.drawString(cakeNames[(i + 10 + scrollOffset)], imageX[0] + 30, imageY[0] + 86 + i * 18, 
              20);
          }
        } else {
          graphics.drawImage(images[56], imageX[0] + 60, imageY[0] + 36, 33);
          for (int i = 0; i < 2; i++) {
            if (cursorCol == i + scrollOffset) {
              graphics.setColor(0xb60055);
              graphics.fillRect(imageX[0] + 28, imageY[0] + 86 + i * 18, 98, 18);
            }
            graphics.setColor(0);
            graphics.drawString(cakeNames[(i + 10 + scrollOffset)], imageX[0] + 30, imageY[0] + 86 + i * 18, 
              20);
          }
        }break;
      default:
        break;
      }

      // Money is drawn right to left with place value i: positions 1 and 2 always draw a 0 digit,
      // positions 3 and 7 draw the separator images[28], and the rest draw one digit each,
      // skipping every position once i exceeds the money. Money 1234 reads, left to right, 1,
      // separator, 2 3 4, separator, 0 0; money 5 reads 5, separator, 0 0.
      int i = 1;
      if (gameState.getMoney() > 0) {
        for (int j = 1; j < 10; j++) {
          if (i > gameState.getMoney()) continue;
          if (j < 3)
            graphics.drawImage(images[32], imageX[0] + 85 - (j << 2), imageY[0] + 1, 20);
          else if ((j == 3) || (j == 7)) {
            graphics.drawImage(images[28], imageX[0] + 85 - (j << 2), imageY[0] + 4, 20);
          }
          else {
            graphics.drawImage(images[(32 + gameState.getMoney() / i % 10)], imageX[0] + 85 - (j << 2), 
              imageY[0] + 1, 20);
            i *= 10;
          }
        }
      }
      else {
        graphics.drawImage(images[32], imageX[0] + 85, imageY[0] + 1, 20);
      }
      // The cost uses the same scheme with one separator at position 3 and three digit places
      // (positions 4 to 6); 140, the most a quantity of 10 at unit price 14 reaches, fits.
      i = 1;
      if (costDisplay > 0) {
        for (int j = 1; j < 7; j++) {
          if (i > costDisplay) continue;
          if (j < 3)
            graphics.drawImage(images[42], imageX[0] + 99 - (j << 2), imageY[0] + 42, 20);
          else if ((j == 3) || (j == 7)) {
            graphics.drawImage(images[55], imageX[0] + 99 - (j << 2), imageY[0] + 42, 20);
          }
          else {
            graphics.drawImage(images[(42 + costDisplay / i % 10)], imageX[0] + 99 - (j << 2), 
              imageY[0] + 42, 20);
            i *= 10;
          }
        }
      }
      else {
        graphics.drawImage(images[42], imageX[0] + 99, imageY[0] + 42, 20);
      }
      // The quantity is always two digits, ones at x + 35 and tens 4 pixels left, so 7 shows as 0
      // and 7.
      i = 1;
      for (int j = 0; j < 2; j++) {
        graphics.drawImage(images[(42 + amountCount / i % 10)], imageX[0] + 35 - (j << 2), imageY[0] + 42, 
          20);
        i *= 10;
      }

      // For unlocked ids the current stock is drawn the same way, as two digits.
      if (gameState.isUnlocked(currentRecipeId())) {
        i = 1;
        graphics.setColor(0);
        graphics.fillRect(imageX[0] + 52, imageY[0] + 30, 16, 7);
        graphics.drawImage(images[65], imageX[0] + 61, imageY[0] + 31, 20);
        for (int j = 0; j < 2; j++) {
          graphics.drawImage(images[(42 + gameState.getIngredient(currentRecipeId()) / i % 10)], 
            imageX[0] + 57 - (j << 2), imageY[0] + 31, 20);
          i *= 10;
        }
      }
      for (int j = 0; j < 6; j++) {
        graphics.drawImage(images[2], imageX[0] + heartOffsets[j][0], imageY[0] + heartOffsets[j][1] - 9, 
          20);
      }
      break;
    }
    default:
      break;
    }
    drawMessageBar(graphics);
  }

  /**
   * State 4's screen, laid out like state 8's; here painting also sets costDisplay for the
   * highlighted entry, the value handleKey checks money against.
   */
  private void drawWorkScreen(Graphics graphics)
  {
    drawPanel(graphics);
    graphics.drawImage(images[19], imageX[0] + 51, imageY[0] + 75, 20);
    graphics.drawImage(images[20], imageX[0] + 81, imageY[0] + 140, 20);
    graphics.drawImage(images[27], imageX[0] + 88, imageY[0] + 144, 20);
    graphics.drawImage(images[26], imageX[0] + 13, imageY[0] + 64, 20);
    drawMaterialMenu(graphics);
    for (int i = 0; i < 8; i++) {
      graphics.drawImage(images[(57 + i)], imageX[(57 + i)], imageY[(57 + i)], 20);
    }
    switch (subState) {
    case 0:
      graphics.drawImage(images[29], imageX[0] + 4, imageY[0] - 5, 20);
      graphics.drawImage(images[0], imageX[0] + 80, imageY[0] + 11, 20);
      graphics.drawImage(images[1], imageX[0] + 55, imageY[0] + 26, 20);
      drawReactionBubble(graphics);
      for (int i = 0; i < 4; i++) {
        graphics.drawImage(images[2], imageX[0] + heartOffsets[i][0], imageY[0] + heartOffsets[i][1] - 9, 
          20);
      }
      if ((tutorialMode) && (!pastEnd))
        drawCharacterDialog(graphics);
      break;
    case 1:
    {
      drawStripes(graphics);
      graphics.drawImage(images[21], imageX[0] + 21, imageY[0] - 1, 20);
      graphics.drawImage(images[23], imageX[0] + 93, imageY[0] + 1, 20);
      graphics.setColor(0);
      graphics.fillRect(imageX[0] + 45, imageY[0] + 41, 32, 7);
      graphics.drawImage(images[22], imageX[0] + 30, imageY[0] + 40, 20);
      graphics.drawImage(images[23], imageX[0] + 78, imageY[0] + 43, 20);
      int i = 1;
      if (gameState.getMoney() > 0) {
        for (int j = 1; j < 10; j++) {
          if (i > gameState.getMoney()) continue;
          if (j < 3)
            graphics.drawImage(images[32], imageX[0] + 85 - (j << 2), imageY[0] + 1, 20);
          else if ((j == 3) || (j == 7)) {
            graphics.drawImage(images[28], imageX[0] + 85 - (j << 2), imageY[0] + 4, 20);
          }
          else {
            graphics.drawImage(images[(32 + gameState.getMoney() / i % 10)], imageX[0] + 85 - (j << 2), 
              imageY[0] + 1, 20);
            i *= 10;
          }
        }
      }
      else {
        graphics.drawImage(images[32], imageX[0] + 85, imageY[0] + 1, 20);
      }
      i = 1;
      if (costDisplay > 0) {
        // This cost loop starts at position 0, so positions 0 to 2 draw zero digits and position 3
        // the separator before three digit places: a price of 180 reads 1 8 0, separator, 0 0 0.
        for (int j = 0; j < 7; j++) {
          if (i > costDisplay) continue;
          if (j < 3)
            graphics.drawImage(images[42], imageX[0] + 72 - (j << 2), imageY[0] + 42, 20);
          else if ((j == 3) || (j == 7)) {
            graphics.drawImage(images[55], imageX[0] + 72 - (j << 2), imageY[0] + 42, 20);
          }
          else {
            graphics.drawImage(images[(42 + costDisplay / i % 10)], imageX[0] + 72 - (j << 2), imageY[0] + 42, 
              20);
            i *= 10;
          }
        }
      }
      else {
        graphics.drawImage(images[42], imageX[0] + 72, imageY[0] + 42, 20);
      }
      if (cursorRow == 0)
        if (cursorCol == 0)
          graphics.drawImage(images[18], imageX[0] + 60, imageY[0] + 138, 20);
        else if (cursorCol == ingredientCounts[cursorRow] - 1)
          graphics.drawImage(images[17], imageX[0] + 60, imageY[0] + 78, 20);
        else {
          graphics.drawImage(images[17], imageX[0] + 60, imageY[0] + 78, 20);
          graphics.drawImage(images[18], imageX[0] + 60, imageY[0] + 138, 20);
        }
      switch (cursorRow) {
      case 0:
        // canTake decides how the entry shows: when true, the red highlight, the mark images[65]
        // while not yet unlocked, and a costDisplay of ten times the entry's price; when false,
        // images[56], another highlight colour and costDisplay 0.
        if (gameState.canTake(currentRecipeId())) {
          graphics.drawImage(images[(3 + cursorCol)], imageX[0] + 60, imageY[0] + 36, 33);
          for (int j = 0; j < 3; j++) {
            if (cursorCol == j + scrollOffset) {
              graphics.setColor(0xff1111);
              graphics.fillRect(imageX[0] + 28, imageY[0] + 86 + j * 18, 98, 18);
              if (!gameState.isUnlocked(currentRecipeId())) {
                graphics.drawImage(images[65], imageX[0] + 23, imageY[0] + 86 + j * 18, 
                  20);
              }
            }
            graphics.setColor(0);
            graphics.drawString(cakeNames[(j + scrollOffset)], imageX[0] + 30, imageY[0] + 86 + j * 18, 
              20);
            costDisplay = getRecipeCost((byte)0) * 10;
          }
        } else {
          graphics.drawImage(images[56], imageX[0] + 60, imageY[0] + 36, 33);
          for (int j = 0; j < 3; j++) {
            if (cursorCol == j + scrollOffset) {
              graphics.setColor(0xb60055);
              graphics.fillRect(imageX[0] + 28, imageY[0] + 86 + j * 18, 98, 18);
            }
            graphics.setColor(0);
            graphics.drawString(cakeNames[(j + scrollOffset)], imageX[0] + 30, imageY[0] + 86 + j * 18, 
              20);
            costDisplay = 0;
          }
        } break;
      case 1:
        if (gameState.canTake(currentRecipeId())) {
          graphics.drawImage(images[(10 + cursorCol)], imageX[0] + 60, imageY[0] + 36, 33);
          for (int j = 0; j < 3; j++) {
            if (cursorCol == j) {
              graphics.setColor(0xff1111);
              graphics.fillRect(imageX[0] + 28, imageY[0] + 86 + j * 18, 98, 18);
              if (!gameState.isUnlocked(currentRecipeId())) {
                graphics.drawImage(images[65], imageX[0] + 23, imageY[0] + 86 + j * 18, 
                  20);
              }
            }
            graphics.setColor(0);
            graphics.drawString(cakeNames[(j + 7 + scrollOffset)], imageX[0] + 30, imageY[0] + 86 + j * 18, 
              20);
            costDisplay = getRecipeCost((byte)0) * 10;
          }
        } else {
          graphics.drawImage(images[56], imageX[0] + 60, imageY[0] + 36, 33);
          for (int j = 0; j < 3; j++) {
            if (cursorCol == j) {
              graphics.setColor(0xb60055);
              graphics.fillRect(imageX[0] + 28, imageY[0] + 86 + j * 18, 98, 18);
            }
            graphics.setColor(0);
            graphics.drawString(cakeNames[(j + 7 + scrollOffset)], imageX[0] + 30, imageY[0] + 86 + j * 18, 
              20);
            costDisplay = 0;
          }
        } break;
      case 2:
        if (gameState.canTake(currentRecipeId())) {
          graphics.drawImage(images[(13 + cursorCol)], imageX[0] + 60, imageY[0] + 36, 33);
          for (int j = 0; j < 2; j++) {
            if (cursorCol == j) {
              graphics.setColor(0xff1111);
              graphics.fillRect(imageX[0] + 28, imageY[0] + 86 + j * 18, 98, 18);
              if (!gameState.isUnlocked(currentRecipeId())) {
                graphics.drawImage(images[65], imageX[0] + 23, imageY[0] + 86 + j * 18, 
                  20);
              }
            }
            graphics.setColor(0);
            graphics.drawString(cakeNames[(j + 10)], imageX[0] + 30, imageY[0] + 86 + j * 18, 
              20);
            costDisplay = getRecipeCost((byte)0) * 10;
          }
        } else {
          graphics.drawImage(images[56], imageX[0] + 60, imageY[0] + 36, 33);
          for (int j = 0; j < 2; j++) {
            if (cursorCol == j) {
              graphics.setColor(0xb60055);
              graphics.fillRect(imageX[0] + 28, imageY[0] + 86 + j * 18, 98, 18);
            }
            graphics.setColor(0);
            graphics.drawString(cakeNames[(j + 10)], imageX[0] + 30, imageY[0] + 86 + j * 18, 
              20);
            costDisplay = 0;
          }
        }break;
      default:
        break;
      }

      for (int j = 0; j < 6; j++) {
        graphics.drawImage(images[2], imageX[0] + heartOffsets[j][0], imageY[0] + heartOffsets[j][1] - 9, 
          20);
      }
      break;
    }
    default:
      break;
    }
    drawMessageBar(graphics);
  }

  /**
   * State 5's screen: a fixed room drawn from rectangles and images, money and cost digits, the
   * arrows for the four-entry list, and the list, with the highlighted entry's pictures taken by
   * cursorRow from slots starting at 22, 27 and 33.
   */
  private void drawInteriorScreen(Graphics graphics)
  {
    drawPanel(graphics);
    graphics.drawImage(images[6], imageX[0] + 51, imageY[0] + 75, 20);
    graphics.drawImage(images[7], imageX[0] + 81, imageY[0] + 140, 20);
    graphics.drawImage(images[2], imageX[0] + 88, imageY[0] + 144, 20);
    graphics.drawImage(images[1], imageX[0] + 2, imageY[0] + 64, 20);
    for (int i = 0; i < 8; i++) {
      graphics.drawImage(images[(37 + i)], imageX[(37 + i)], imageY[(37 + i)], 20);
    }
    graphics.setColor(0x00ffaa);
    graphics.fillRect(imageX[0] + 4, imageY[0] - 5, 112, 60);
    graphics.setColor(0xffffff);
    graphics.fillRect(imageX[0] + 7, imageY[0] + 11, 105, 44);
    graphics.setColor(0x0092aa);
    graphics.drawRect(imageX[0] + 7, imageY[0] + 11, 105, 44);
    graphics.drawRect(imageX[0] + 15, imageY[0] + 18, 20, 30);
    graphics.drawRect(imageX[0] + 17, imageY[0] + 20, 16, 26);
    graphics.setColor(0xdaffaa);
    graphics.fillRect(imageX[0] + 18, imageY[0] + 21, 15, 10);
    graphics.setColor(0x00ffaa);
    graphics.fillRect(imageX[0] + 18, imageY[0] + 29, 15, 9);
    graphics.setColor(0x00daaa);
    graphics.fillRect(imageX[0] + 18, imageY[0] + 36, 15, 10);
    graphics.setColor(0x6cffff);
    graphics.fillRect(imageX[0] + 40, imageY[0] + 35, 20, 13);
    graphics.fillRect(imageX[0] + 15, imageY[0] + 51, 20, 4);
    graphics.setColor(0x0092aa);
    graphics.drawRect(imageX[0] + 40, imageY[0] + 35, 20, 13);
    graphics.drawRect(imageX[0] + 40, imageY[0] + 35, 64, 13);
    graphics.drawRect(imageX[0] + 15, imageY[0] + 51, 20, 4);
    graphics.drawRect(imageX[0] + 15, imageY[0] + 51, 89, 4);
    graphics.setColor(0x6cb6aa);
    graphics.drawLine(imageX[0] + 113, imageY[0] + 16, imageX[0] + 113, imageY[0] + 54);
    graphics.setColor(0);
    graphics.drawLine(imageX[0] + 5, imageY[0] + 55, imageX[0] + 113, imageY[0] + 55);
    graphics.drawImage(images[18], imageX[0] + 10, imageY[0] + 14, 20);
    graphics.drawImage(images[19], imageX[0] + 106, imageY[0] + 11, 20);
    graphics.drawImage(images[20], imageX[0] + 41, imageY[0] + 37, 20);
    graphics.drawImage(images[21], imageX[0] + 52, imageY[0] + 16, 20);
    graphics.drawImage(images[31], imageX[0] + 24, imageY[0] - 1, 20);
    graphics.drawImage(images[32], imageX[0] + 93, imageY[0], 20);
    graphics.drawImage(images[26], imageX[0] + 80, imageY[0] + 28, 20);
    int i = 1;
    if (gameState.getMoney() > 0) {
      for (int j = 1; j < 10; j++) {
        if (i > gameState.getMoney()) continue;
        if (j < 3)
          graphics.drawImage(images[8], imageX[0] + 85 - (j << 2), imageY[0] + 1, 20);
        else if ((j == 3) || (j == 7)) {
          graphics.drawImage(images[3], imageX[0] + 85 - (j << 2), imageY[0] + 4, 20);
        }
        else {
          graphics.drawImage(images[(8 + gameState.getMoney() / i % 10)], imageX[0] + 85 - (j << 2), 
            imageY[0] + 1, 20);
          i *= 10;
        }
      }
    }
    else {
      graphics.drawImage(images[8], imageX[0] + 85, imageY[0] + 1, 20);
    }
    i = 1;
    if (costDisplay > 0) {
      for (int j = 1; j < 7; j++) {
        if (i > costDisplay) continue;
        if (j < 3)
          graphics.drawImage(images[8], imageX[0] + 90 - (j << 2), imageY[0] + 40, 20);
        else if (j == 3)
          graphics.drawImage(images[3], imageX[0] + 90 - (j << 2), imageY[0] + 44, 20);
        else {
          graphics.drawImage(images[(8 + costDisplay / i % 10)], imageX[0] + 90 - (j << 2), 
            imageY[0] + 40, 20);
          i *= 10;
        }
      }
    }
    else {
      graphics.drawImage(images[8], imageX[0] + 90, imageY[0] + 40, 20);
    }
    // Row 0 shows only the lower arrow and row 3 only the upper, matching the limits of cursorRow
    // in handleKey state 5.
    if (cursorRow == 0)
      graphics.drawImage(images[5], imageX[0] + 57, imageY[0] + 145, 20);
    else if (cursorRow == 3) {
      graphics.drawImage(images[4], imageX[0] + 57, imageY[0] + 78, 20);
    } else {
      graphics.drawImage(images[4], imageX[0] + 57, imageY[0] + 78, 20);
      graphics.drawImage(images[5], imageX[0] + 57, imageY[0] + 145, 20);
    }
    for (int j = 0; j < 4; j++) {
      graphics.drawImage(images[0], imageX[0] + heartOffsets[j][0], imageY[0] + heartOffsets[j][1] - 9, 
        20);
    }
    // The same test as handleKey state 5, with >= in place of >: once getStage() reaches cursorRow
    // * 3 the list uses the red highlight and the entry's own picture, otherwise another colour
    // and images[45]. costDisplay becomes GameData.stepRewards[cursorRow][0] in the first case and
    // 0 in the second, rewritten on every frame.
    if (gameState.getStage() >= cursorRow * 3)
      for (int j = 0; j < 3; j++) {
        if (cursorRow == j + scrollOffset) {
          graphics.setColor(0xff1111);
          graphics.fillRect(imageX[0] + 10, imageY[0] + 86 + j * 18, 100, 18);
          graphics.drawImage(images[(22 + j + scrollOffset)], imageX[0] + 16, imageY[0] + 6, 20);
          graphics.drawImage(images[(27 + j + scrollOffset)], imageX[0] + 95, imageY[0] + 28, 20);
          graphics.drawImage(images[(33 + j + scrollOffset)], imageX[0] + 19, imageY[0] + 21, 20);
        }
        graphics.setColor(0);
        graphics.drawString(GameData.helperNames[(j + scrollOffset)], imageX[0] + 88 - leftInset, 
          imageY[0] + 86 + j * 18, 17);
        costDisplay = GameData.stepRewards[cursorRow][0];
      }
    else {
      for (int j = 0; j < 3; j++) {
        if (cursorRow == j + scrollOffset) {
          graphics.setColor(0xb60055);
          graphics.fillRect(imageX[0] + 10, imageY[0] + 86 + j * 18, 100, 18);
          graphics.drawImage(images[(22 + j + scrollOffset)], imageX[0] + 16, imageY[0] + 6, 20);
          graphics.drawImage(images[(27 + j + scrollOffset)], imageX[0] + 95, imageY[0] + 28, 20);
          graphics.drawImage(images[45], imageX[0] + 19, imageY[0] + 21, 20);
        }
        graphics.setColor(0);
        graphics.drawString(GameData.helperNames[(j + scrollOffset)], imageX[0] + 88 - leftInset, 
          imageY[0] + 86 + j * 18, 17);
        costDisplay = 0;
      }
    }
    drawMessageBar(graphics);
  }

  /**
   * Draws the white rounded text box at the top of the panel and leaves the colour black for the
   * caller's text.
   */
  private void drawInfoBox(Graphics graphics)
  {
    graphics.setColor(0xffffff);
    graphics.fillRoundRect(imageX[0] - 28, imageY[0] - 4, 176, 42, 10, 10);
    graphics.setColor(0xb60055);
    graphics.drawRoundRect(imageX[0] - 28, imageY[0] - 4, 175, 42, 10, 10);
    graphics.setColor(0);
  }

  /**
   * State 7's screen. When getDay() % 7 != 0 and the step is not 3, questIndex 0 shows two lines
   * picked by randomRoll, 1 shows an outcome line and applies its stamina change, and each index
   * shows the outcome summary; otherwise two choices are drawn with cursorRow's highlighted.
   */
  private void drawOrderScreen(Graphics graphics)
  {
    drawPanel(graphics);
    graphics.drawImage(images[5], imageX[0] + 51, imageY[0] + 75, 20);
    graphics.drawImage(images[6], imageX[0] + 81, imageY[0] + 140, 20);
    graphics.drawImage(images[4], imageX[0] + 88, imageY[0] + 144, 20);
    graphics.drawImage(images[3], imageX[0], imageY[0] + 64, 20);
    graphics.drawImage(images[0], imageX[0] + 4, imageY[0] - 5, 20);
    graphics.drawImage(images[2], imageX[0] + 75, imageY[0] + 21, 20);
    graphics.drawImage(images[1], imageX[0] + 59, imageY[0] + 26, 20);
    for (int i = 0; i < 4; i++) {
      graphics.drawImage(images[10], imageX[0] + heartOffsets[i][0], imageY[0] + heartOffsets[i][1] - 9, 
        20);
    }
    for (int i = 0; i < 8; i++) {
      graphics.drawImage(images[(13 + i)], imageX[(13 + i)], imageY[(13 + i)], 20);
    }
    if ((gameState.getDay() % 7 != 0) && (gameState.getStep() != 3)) {
      if (questIndex == 0) {
        graphics.drawImage(images[8], imageX[0] + 70, imageY[0] + 15, 20);
        if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0)) {
          graphics.drawImage(images[12], imageX[0] + 79, imageY[0] + 41, 20);
        } else if (frameCounter % 17 == 0) {
          graphics.drawImage(images[22], imageX[0] + 75, imageY[0] + 32, 20);
        }
        // randomRoll is even and at most 16, so these two lines are a consecutive pair starting at
        // an even index.
        drawInfoBox(graphics);
        for (int i = 0; i < 2; i++) {
          graphics.drawString(dialogLines[(randomRoll + i)], 
            imageX[0] + 58, imageY[0] - 2 + i * 18, 17);
        }
      }
      else if (questIndex == 1) {
        graphics.drawImage(images[7], imageX[0] + 10, imageY[0] + 20, 20);
        if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0)) {
          graphics.drawImage(images[11], imageX[0] + 29, imageY[0] + 44, 20);
        }
        else if (frameCounter % 13 == 0) {
          graphics.drawImage(images[21], imageX[0] + 24, imageY[0] + 35, 20);
        }
        drawInfoBox(graphics);
        graphics.setColor(0);

        // The 10-point stamina reduction applies only for randomRoll below 10, and only once
        // because pendingDeduct is cleared; the result is clamped at 0, so stamina 7 becomes 0 and
        // 25 becomes 15.
        if (randomRoll < 10) {
          if (pendingDeduct) {
            if (gameState.getStamina() - 10 >= 0)
              gameState.setStamina((byte)(gameState.getStamina() - 10));
            else {
              gameState.setStamina((byte)0);
            }
            pendingDeduct = false;
          }
          graphics.drawString(questionLines[0], imageX[0] + 9, imageY[0] - 2, 20);
        }
        else {
          graphics.drawString(questionLines[1], imageX[0] + 9, imageY[0] - 2, 20);
        }
      }
      graphics.setColor(0);
      if (randomRoll < 10)
        graphics.drawString("\u51cf\u5c1110\u538b\u529b", imageX[0] + 88 - leftInset, imageY[0] + 90, 
          17);
      else {
        graphics.drawString("\u538b\u529b\u6ca1\u6709\u53d8\u5316", imageX[0] + 88 - leftInset, 
          imageY[0] + 90, 17);
      }
      return;
    }

    // Highlight bands are 26 pixels apart, at y + 83 for choice 0 and y + 109 for choice 1; the
    // four bannerTexts are drawn over them.
    for (int i = 0; i < 2; i++) {
      if (cursorRow == i) {
        graphics.setColor(0xffffaa);
        graphics.fillRect(imageX[0] + 5, imageY[0] + 83 + i * 26, 110, 27);
      }
      graphics.setColor(0);
      graphics.drawString(bannerTexts[0], imageX[0] + 8, imageY[0] + 83, 20);
      graphics.drawString(bannerTexts[1], imageX[0] + 38, imageY[0] + 96, 20);
      graphics.drawString(bannerTexts[2], imageX[0] + 8, imageY[0] + 109, 20);
      graphics.drawString(bannerTexts[3], imageX[0] + 38, imageY[0] + 122, 20);
    }
  }

  /**
   * State 9's screen. The isDirty() branch has five questIndex values and the other branch four,
   * matching handleKey state 9; each ends with a stamina reduction, 20 or 10, clamped at 0.
   */
  private void drawEndScreen(Graphics graphics)
  {
    drawPanel(graphics);
    graphics.drawImage(images[5], imageX[0] + 81, imageY[0] + 140, 20);
    if ((questIndex == 2) && (frameCounter % 3 == 0)) {
      graphics.drawImage(images[4], imageX[0] + 88, imageY[0] + 143, 20);
    }
    graphics.drawImage(images[0], imageX[0] + 4, imageY[0] - 5, 20);
    graphics.drawImage(images[1], imageX[0] + 30, imageY[0] + 14, 20);
    graphics.drawImage(images[2], imageX[0] + 65, imageY[0] + 13, 20);
    for (int i = 0; i < 8; i++) {
      graphics.drawImage(images[(10 + i)], imageX[(10 + i)], imageY[(10 + i)], 20);
    }
    for (int i = 0; i < 4; i++) {
      graphics.drawImage(images[3], imageX[0] + heartOffsets[i][0], imageY[0] + heartOffsets[i][1] - 9, 
        20);
    }

    // isDirty() is read on every frame, so it chooses between the two sets of texts and the
    // reduction size until handleKey's consumeDirty() call.
    if (gameState.isDirty()) {
      if (questIndex == 0) {
        graphics.drawImage(images[7], imageX[0] + 70, imageY[0] + 23, 20);
        if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0)) {
          graphics.drawImage(images[9], imageX[0] + 74, imageY[0] + 42, 20);
        }
        drawInfoBox(graphics);
        for (int i = 0; i < 2; i++) {
          graphics.drawString(
            dialogLines[(0 + i)], 
            imageX[0], 
            imageY[0] - 2 + i * 20, 
            20);
        }
      }
      else if (questIndex == 1) {
        graphics.drawImage(images[6], imageX[0] + 10, imageY[0] + 20, 20);
        if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0)) {
          graphics.drawImage(images[8], imageX[0] + 29, imageY[0] + 44, 20);
        }
        else if (frameCounter % 13 == 0) {
          graphics.drawImage(images[23], imageX[0] + 24, imageY[0] + 35, 20);
        }
        drawInfoBox(graphics);
        graphics.drawString(
          dialogLines[2], 
          imageX[0], 
          imageY[0] - 2, 
          20);
      }
      else if (questIndex == 2) {
        graphics.setColor(0);
        graphics.drawString("-\u5b8c\u6210\u6240\u6709\u8fc7\u7a0b-", imageX[0] + 88 - leftInset, imageY[0] + 83, 
          17);

        if (gameState.getStep() != 13) {
          graphics.drawString(titleText, imageX[0] + 88 - leftInset, imageY[0] + 98, 17);
          graphics.drawString("\u51cf\u5c1120\u538b\u529b", imageX[0] + 88 - leftInset, imageY[0] + 113, 
            17);
        }
        else {
          graphics.drawString("\u606d\u559c\u901a\u5173!!!", imageX[0] + 88 - leftInset, imageY[0] + 104, 
            17);
          graphics.drawString("", imageX[0] + 88 - leftInset, imageY[0] + 115, 17);
        }
      }
      else if (questIndex == 3)
      {
        // Painting can move questIndex from 3 to 4 by itself: at steps 4, 5 and 14, and when
        // getStage() is not 3, 5, 7 or 9, no certificate is drawn and the archived banner follows
        // on the next frame.
        if ((gameState.getStep() == 4) || (gameState.getStep() == 5) || (gameState.getStep() == 14)) {
          questIndex++;
        }
        else {
          if ((gameState.getStage() == 3) || (gameState.getStage() == 5) || (gameState.getStage() == 7) || (gameState.getStage() == 9))
            drawJobCertificate(graphics);
          else
            questIndex++;
        }
      }
      else if (questIndex == 4) {
        drawArchivedBanner(graphics);
      }
      // This check sits outside the questIndex branches, so the reduction is applied on the first
      // frame after entry whatever questIndex is, unlike state 7 where it waits for questIndex 1.
      if (pendingDeduct) {
        if (gameState.getStamina() - 20 >= 0)
          gameState.setStamina((byte)(gameState.getStamina() - 20));
        else {
          gameState.setStamina((byte)0);
        }
        pendingDeduct = false;
      }

    }
    else {
      if (questIndex == 0) {
        graphics.drawImage(images[7], imageX[0] + 70, imageY[0] + 23, 20);
        if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0)) {
          graphics.drawImage(images[9], imageX[0] + 74, imageY[0] + 42, 20);
        }
        drawInfoBox(graphics);
        for (int i = 0; i < 2; i++) {
          graphics.drawString(
            dialogLines[(3 + i)], 
            imageX[0], 
            imageY[0] - 2 + i * 20, 
            20);
        }
      }
      else if (questIndex == 1) {
        graphics.drawImage(images[6], imageX[0] + 10, imageY[0] + 20, 20);
        if ((frameCounter % 5 == 0) || (frameCounter % 7 == 0)) {
          graphics.drawImage(images[8], imageX[0] + 29, imageY[0] + 44, 20);
        }

        graphics.drawImage(images[23], imageX[0] + 24, imageY[0] + 35, 20);

        drawInfoBox(graphics);
        graphics.drawString(
          dialogLines[5], 
          imageX[0] + 9, 
          imageY[0] - 2, 
          20);
      }
      else if (questIndex == 2) {
        graphics.setColor(0);
        graphics.drawString("\u51cf\u5c1110\u538b\u529b", imageX[0] + 88 - leftInset, imageY[0] + 85, 
          17);
      }
      else if (questIndex == 3) {
        drawArchivedBanner(graphics);
      }
      if (pendingDeduct) {
        if (gameState.getStamina() - 10 >= 0)
          gameState.setStamina((byte)(gameState.getStamina() - 10));
        else {
          gameState.setStamina((byte)0);
        }
        pendingDeduct = false;
      }
    }
  }

  private void drawArchivedBanner(Graphics graphics)
  {
    graphics.setColor(0xffffff);
    graphics.fillRect(imageX[0] + 2, imageY[0] + 84, 116, 41);
    graphics.setColor(0xb60055);
    graphics.drawRect(imageX[0] + 3, imageY[0] + 85, 113, 38);
    graphics.setColor(0);
    graphics.drawString("\u5b58\u6863\u5b8c\u6210", imageX[0] + 88 - leftInset, imageY[0] + 88, 17);
    graphics.drawImage(images[18], imageX[0] + 88 - leftInset, imageY[0] + 113, 3);
  }

  /**
   * Draws a certificate whose colour, text and image (slots 19 to 22) depend on getStage() being
   * 3, 5, 7 or 9; drawEndScreen calls it only for those values.
   */
  private void drawJobCertificate(Graphics graphics)
  {
    graphics.setColor(0xffffff);
    graphics.fillRect(imageX[0] + 2, imageY[0] + 5, 116, 130);
    graphics.setColor(0xb60055);
    graphics.drawRect(imageX[0] + 3, imageY[0] + 6, 113, 127);
    graphics.setColor(0);
    graphics.drawString("\u606d\u559c\u4f60", imageX[0] + 88 - leftInset, imageY[0] + 12, 17);
    switch (gameState.getStage())
    {
    case 3:
      graphics.setColor(0xdab655);
      graphics.drawString("\u83b7\u5f974\u7ea7", imageX[0] + 88 - leftInset, imageY[0] + 72, 17);
      graphics.drawString("\u7cd5\u70b9\u5e08\u8bc1\u4e66", imageX[0] + 88 - leftInset, imageY[0] + 92, 17);
      graphics.drawImage(images[19], imageX[0] + 88 - leftInset, imageY[0] + 50, 3);
      break;
    case 5:
      graphics.setColor(0x0092ff);
      graphics.drawString("\u83b7\u5f973\u7ea7", imageX[0] + 88 - leftInset, imageY[0] + 72, 17);
      graphics.drawString("\u7cd5\u70b9\u5e08\u8bc1\u4e66", imageX[0] + 88 - leftInset, imageY[0] + 92, 17);
      graphics.drawImage(images[20], imageX[0] + 88 - leftInset, imageY[0] + 50, 3);
      break;
    case 7:
      graphics.setColor(0xda0055);
      graphics.drawString("\u83b7\u5f972\u7ea7", imageX[0] + 88 - leftInset, imageY[0] + 72, 17);
      graphics.drawString("\u7cd5\u70b9\u5e08\u8bc1\u4e66", imageX[0] + 88 - leftInset, imageY[0] + 92, 17);
      graphics.drawImage(images[21], imageX[0] + 88 - leftInset, imageY[0] + 50, 3);
      break;
    case 9:
      graphics.setColor(0x6c6c55);
      graphics.drawString("\u83b7\u5f971\u7ea7", imageX[0] + 88 - leftInset, imageY[0] + 72, 17);
      graphics.drawString("\u7cd5\u70b9\u5e08\u8bc1\u4e66", imageX[0] + 88 - leftInset, imageY[0] + 92, 17);
      graphics.drawImage(images[22], imageX[0] + 88 - leftInset, imageY[0] + 50, 3);
      break;
    default:
      break;
    }
  }

  /**
   * Maps messageId to its text, then draws nothing when no message is set or its timer has reached
   * 0. Text wraps every charsPerLine (8) characters and the box grows 23 pixels per extra line: a
   * 10-character text has numLine 1, shows 8 characters and then 2, in a box 48 pixels high.
   */
  private void drawMessageBar(Graphics graphics)
  {
    String msgText = null;
    switch (messageId) {
    case 7:
      msgText = "\u5df2\u50a8\u5907";
      break;
    case 8:
      msgText = "\u65e0\u6cd5\u8d2d\u4e70";
      break;
    case 11:
      msgText = "\u6ca1\u6709\u76f8\u5173\u5236\u4f5c\u65b9\u6cd5";
      break;
    case 4:
      msgText = "\u9009\u62e9\u6570\u91cf";
      break;
    case 5:
      msgText = "\u8d85\u8fc7\u50a8\u5907";
      break;
    case 1:
      // Message 1 shows amountCount, which updateAndPaint clears only when this message expires.
      msgText = new StringBuffer().append("\u8d2d\u4e70\u6750\u6599").append(amountCount).append("\u4e2a").toString();
      break;
    case 9:
      msgText = "\u65e0\u6cd5\u96c7\u7528";
      break;
    case 10:
      msgText = "\u5df2\u96c7\u7528";
      break;
    case 3:
      msgText = "\u96c7\u7528\u6253\u5de5\u4eba\u5458";
      break;
    case 13:
      msgText = "\u6750\u6599\u6700\u5c11\u50a8\u5907\u4e94\u4e2a";
      break;
    case 14:
      msgText = "\u6709\u4e86\u65b0\u7684\u5236\u4f5c\u65b9\u6cd5";
      break;
    case 12:
      msgText = "\u4eca\u5929\u662f\u4f11\u606f\u65e5\uff01\uff01";
      break;
    case 15:
      msgText = "\u5f00\u59cb\u5de5\u4f5c";
      break;
    case 16:
      msgText = "\u8d2d\u4e70\u86cb\u7cd5\u7684\u5236\u4f5c\u914d\u65b9";
      break;
    case 17:
      msgText = "\u8d2d\u4e705\u4e2a\u4ee5\u4e0a\u7684\u6750\u6599";
      break;
    case 2:
      msgText = "\u5236\u4f5c\u65b9\u6cd5\u8d2d\u4e70\u7ed3\u675f";
      break;
    case 6:
      msgText = "\u4f59\u989d\u4e0d\u8db3";
      break;
    default:
      break;
    }

    if ((messageId == 0) || (messageTimer == 0)) {
      return;
    }
    int numLine = msgText.length() / charsPerLine;
    graphics.setColor(0);
    graphics.fillRect(imageX[0] - 28 + 18, imageY[0] + 24, 140, 25 + numLine * 23);
    graphics.setColor(0xb60055);
    graphics.drawRect(imageX[0] + 1 - 28 + 18, imageY[0] + 25, 137, 25 + numLine * 23 - 3);
    graphics.setColor(0xffffff);
    // Text no longer than 7 characters gives numLine 0 and is drawn as one centred line.
    if (numLine == 0) {
      graphics.drawString(msgText, imageX[0] + 88 - leftInset, imageY[0] + 28, 17);
    } else {
      int lastPos = 0;
      int i = 0;
      for (i = 0; i < numLine; i++) {
        graphics.drawString(msgText.substring(lastPos, (i + 1) * charsPerLine), 
          imageX[0] + 88 - leftInset, 
          imageY[0] + 28 + i * 19, 17);
        lastPos += 8;
      }
      graphics.drawString(msgText.substring(lastPos, msgText.length()), 
        imageX[0] + 88 - leftInset, 
        imageY[0] + 28 + i * 19, 17);
    }
  }

  /**
   * Flattens (cursorRow, cursorCol) into one index over the 12 entries using the row sizes 7, 3
   * and 2 in ingredientCounts, then maps it through ingredientIndex: row 1, entry 2 is index 9 and
   * id 9; row 2, entry 0 is index 10 and id 4. A cursorRow outside 0 to 2 gives id 0.
   */
  private byte currentRecipeId()
  {
    switch (cursorRow) {
    case 0:
      return ingredientIndex[cursorCol];
    case 1:
      return ingredientIndex[(ingredientCounts[0] + cursorCol)];
    case 2:
      return ingredientIndex[(ingredientCounts[0] + ingredientCounts[1] + cursorCol)];
    }
    return 0;
  }

  /**
   * Uses the same flattening for ingredientCosts; col 0 is the price that handleKey and
   * drawWorkScreen multiply by 10, col 1 the unit price state 8 multiplies by the quantity. Row 0,
   * entry 3 gives 18 and 9. A cursorRow outside 0 to 2 gives 0.
   */
  private byte getRecipeCost(byte col)
  {
    switch (cursorRow) {
    case 0:
      return ingredientCosts[cursorCol][col];
    case 1:
      return ingredientCosts[(ingredientCounts[0] + cursorCol)][col];
    case 2:
      return ingredientCosts[(ingredientCounts[0] + ingredientCounts[1] + cursorCol)][col];
    }
    return 0;
  }

  /**
   * Loads the images for MainGameCanvas.state and computes their positions, plus the tutorial
   * character images when tutorialMode is set. Each position starts at
   * MainGameCanvas.offsetX/offsetY plus the insets (4 more in x for state 2), so imageX[0] and
   * imageY[0] are the reference point the draw methods offset from. Any exception prints its stack
   * trace and returns false, leaving the arrays partly filled; true means every load succeeded.
   */
  protected boolean loadImages()
  {
    System.out.println(new StringBuffer().append("create Image NOW==").append(MainGameCanvas.state).toString());
    try {
      if (tutorialMode) {
        charImages = new Image[5];
        charImages[0] = Image.createImage("/char_0.png");
        charImages[1] = Image.createImage("/char_3.png");
        charImages[2] = Image.createImage("/char2_0.png");
        charImages[3] = Image.createImage("/char2_3.png");
        charImages[4] = Image.createImage("/char3_0.png");
      }
      switch (MainGameCanvas.state) {
      case 2:
        images = new Image[21];
        for (int i = 0; i < 2; i++) {
          images[i] = Image.createImage(new StringBuffer().append("/back_").append(Integer.toString(i + 2)).append(".png").toString());
        }
        for (int i = 0; i < 3; i++) {
          images[(i + 2)] = Image.createImage(new StringBuffer().append("/char_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 2; i++) {
          images[(i + 5)] = Image.createImage(new StringBuffer().append("/arrow2_").append(Integer.toString(i)).append(".png").toString());
        }
        images[7] = Image.createImage("/char_3.png");
        images[8] = Image.createImage("/text2.png");
        // Each of these four loads has its own catch, so a failed image leaves a null slot and
        // loading continues instead of ending the whole state.
        for (int i = 0; i < 4; i++) {
          try {
            images[(i + 9)] = Image.createImage(new StringBuffer().append("/char2_").append(Integer.toString(i)).append(".png").toString());
          } catch (Exception ex) {
            System.out.println(new StringBuffer().append("iolyuiljkhglhj,lku").append(i).toString());
          }
        }
        for (int i = 0; i < 2; i++) {
          images[(i + 13)] = Image.createImage(new StringBuffer().append("/char_").append(Integer.toString(i + 4)).append(".png").toString());
        }
        for (int i = 0; i < 2; i++) {
          images[(i + 15)] = Image.createImage(new StringBuffer().append("/char2_").append(Integer.toString(i + 4)).append(".png").toString());
        }
        for (int i = 0; i < 4; i++) {
          images[(i + 17)] = Image.createImage(new StringBuffer().append("/char3_").append(Integer.toString(i)).append(".png").toString());
        }
        imageX = new int[images.length];
        imageY = new int[images.length];
        for (int i = 0; i < images.length; i++) {
          // State 2's reference point sits 4 pixels further right than the other states', which
          // the "- 4" in the state 2 fills takes back.
          imageX[i] = (MainGameCanvas.offsetX + leftInset + 4);
          imageY[i] = (MainGameCanvas.offsetY + topInset);
        }
        break;
      case 3:
        images = new Image[27];
        for (int i = 0; i < 7; i++) {
          images[i] = Image.createImage(new StringBuffer().append("/map_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 2; i++) {
          images[(i + 7)] = Image.createImage(new StringBuffer().append("/arrow").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 5; i++) {
          images[(i + 9)] = Image.createImage(new StringBuffer().append("/pos_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 2; i++) {
          images[(i + 14)] = Image.createImage(new StringBuffer().append("/heart_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 2; i++) {
          images[(i + 16)] = Image.createImage(new StringBuffer().append("/holl").append(Integer.toString(i + 20)).append(".png").toString());
        }
        for (int i = 0; i < 8; i++) {
          images[(i + 18)] = Image.createImage(new StringBuffer().append("/title").append(Integer.toString(i + 7)).append(".png").toString());
        }
        images[26] = Image.createImage("/text3.png");

        imageX = new int[images.length];
        imageY = new int[images.length];
        for (int i = 0; i < images.length; i++) {
          imageX[i] = (MainGameCanvas.offsetX + leftInset);
          imageY[i] = (MainGameCanvas.offsetY + topInset);
        }

        // The eight corner pieces sit inside the 176-pixel area: two start at its left edge, the
        // second placed right of the first by the first one's width, and two end at its right
        // edge, the second placed left of the first by its own width; on the map the top pair sits
        // 55 pixels down and the bottom pair ends 2 pixels below the area. Example: imageX[19] is
        // imageX[18] plus the width of images[18].
        imageX[18] = (imageX[0] - leftInset);
        imageY[18] = (imageY[0] - topInset + 55);
        imageX[19] = (imageX[18] + images[18].getWidth());
        imageY[19] = (imageY[0] - topInset + 55);
        imageX[20] = (imageX[0] - leftInset);
        imageY[20] = (imageY[0] + 176 - images[20].getHeight() - topInset + 2);
        imageX[21] = (imageX[20] + images[20].getWidth());
        imageY[21] = (imageY[0] + 176 - images[21].getHeight() - topInset + 2);
        imageX[22] = (imageX[0] + 176 - images[22].getWidth() - leftInset);
        imageY[22] = (imageY[0] - topInset + 55);
        imageX[23] = (imageX[22] - images[23].getWidth());
        imageY[23] = (imageY[0] - topInset + 55);
        imageX[24] = (imageX[0] + 176 - images[24].getWidth() - leftInset);
        imageY[24] = (imageY[0] + 176 - images[24].getHeight() - topInset + 2);
        imageX[25] = (imageX[24] - images[25].getWidth());
        imageY[25] = (imageY[0] + 176 - images[25].getHeight() - topInset + 2);
        break;
      case 4:
        images = new Image[66];
        images[0] = Image.createImage("/store_0.png");
        images[1] = Image.createImage("/samsun_0.png");
        images[2] = Image.createImage("/heart_0.png");
        images[3] = Image.createImage("/cook0.png");
        images[4] = Image.createImage("/cook1.png");
        images[5] = Image.createImage("/cook3.png");
        images[6] = Image.createImage("/cook6.png");
        images[7] = Image.createImage("/cook8.png");
        images[8] = Image.createImage("/cook10.png");
        images[9] = Image.createImage("/cook11.png");
        images[10] = Image.createImage("/cook2.png");
        images[11] = Image.createImage("/cook5.png");
        images[12] = Image.createImage("/cook9.png");
        images[13] = Image.createImage("/cook4.png");
        images[14] = Image.createImage("/cook7.png");
        images[15] = Image.createImage("/cook12.png");
        images[16] = Image.createImage("/cook14.png");
        for (int i = 0; i < 2; i++) {
          images[(i + 17)] = Image.createImage(new StringBuffer().append("/arrow3_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 2; i++) {
          images[(i + 19)] = Image.createImage(new StringBuffer().append("/box_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 5; i++) {
          images[(i + 21)] = Image.createImage(new StringBuffer().append("/word_").append(Integer.toString(i)).append(".png").toString());
        }
        images[26] = Image.createImage("/pos_0.png");
        images[27] = Image.createImage("/clr.png");
        images[28] = Image.createImage("/spot.png");
        images[29] = Image.createImage("/back_1.png");
        for (int i = 0; i < 2; i++) {
          images[(i + 30)] = Image.createImage(new StringBuffer().append("/arrow_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 10; i++) {
          images[(i + 32)] = Image.createImage(new StringBuffer().append("/num_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 10; i++) {
          images[(i + 42)] = Image.createImage(new StringBuffer().append("/num2_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 3; i++) {
          images[(i + 52)] = Image.createImage(new StringBuffer().append("/book_").append(Integer.toString(i)).append(".png").toString());
        }
        images[55] = Image.createImage("/num2_11.png");
        images[56] = Image.createImage("/unknown_cake.png");
        for (int i = 0; i < 8; i++) {
          images[(i + 57)] = Image.createImage(new StringBuffer().append("/title").append(Integer.toString(i + 7)).append(".png").toString());
        }
        imageX = new int[images.length];
        imageY = new int[images.length];
        for (int i = 0; i < images.length; i++) {
          imageX[i] = (MainGameCanvas.offsetX + leftInset);
          imageY[i] = (MainGameCanvas.offsetY + topInset);
        }
        // The same corner layout as on the map, with the top pieces one pixel above the area
        // instead of 55 pixels down.
        imageX[57] = (imageX[0] - leftInset);
        imageY[57] = (imageY[0] - topInset - 1);
        imageX[58] = (imageX[57] + images[57].getWidth());
        imageY[58] = (imageY[0] - topInset - 1);
        imageX[59] = (imageX[0] - leftInset);
        imageY[59] = (imageY[0] + 176 - images[59].getHeight() - topInset + 2);
        imageX[60] = (imageX[59] + images[59].getWidth());
        imageY[60] = (imageY[0] + 176 - images[60].getHeight() - topInset + 2);
        imageX[61] = (imageX[0] + 176 - images[61].getWidth() - leftInset);
        imageY[61] = (imageY[0] - topInset - 1);
        imageX[62] = (imageX[61] - images[62].getWidth());
        imageY[62] = (imageY[0] - topInset - 1);
        imageX[63] = (imageX[0] + 176 - images[63].getWidth() - leftInset);
        imageY[63] = (imageY[0] + 176 - images[63].getHeight() - topInset + 2);
        imageX[64] = (imageX[63] - images[64].getWidth());
        imageY[64] = (imageY[0] + 176 - images[64].getHeight() - topInset + 2);
        // images[65] is loaded after the position loops, which already covered it because the
        // position arrays were sized from the 66-slot image array.
        images[65] = Image.createImage("/new.png");
        break;
      case 5:
        images = new Image[46];
        images[0] = Image.createImage("/heart_0.png");
        images[1] = Image.createImage("/pos_1.png");
        images[2] = Image.createImage("/clr.png");
        images[3] = Image.createImage("/spot.png");
        for (int i = 0; i < 2; i++) {
          images[(i + 4)] = Image.createImage(new StringBuffer().append("/arrow3_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 2; i++) {
          images[(i + 6)] = Image.createImage(new StringBuffer().append("/box_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 10; i++) {
          images[(i + 8)] = Image.createImage(new StringBuffer().append("/num_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 13; i++) {
          images[(i + 18)] = Image.createImage(new StringBuffer().append("/job_").append(Integer.toString(i)).append(".png").toString());
        }
        images[31] = Image.createImage("/word_0.png");
        images[32] = Image.createImage("/word_2.png");
        images[33] = Image.createImage("/waiter0_0.png");
        images[34] = Image.createImage("/waiter1_0.png");
        images[35] = Image.createImage("/waiter2_0.png");
        images[36] = Image.createImage("/waiter3_0.png");
        for (int i = 0; i < 8; i++) {
          images[(i + 37)] = Image.createImage(new StringBuffer().append("/title").append(Integer.toString(i + 7)).append(".png").toString());
        }
        images[45] = Image.createImage("/job_13.png");
        imageX = new int[images.length];
        imageY = new int[images.length];
        for (int i = 0; i < images.length; i++) {
          imageX[i] = (MainGameCanvas.offsetX + leftInset);
          imageY[i] = (MainGameCanvas.offsetY + topInset);
        }
        imageX[37] = (imageX[0] - leftInset);
        imageY[37] = (imageY[0] - topInset - 1);
        imageX[38] = (imageX[37] + images[37].getWidth());
        imageY[38] = (imageY[0] - topInset - 1);
        imageX[39] = (imageX[0] - leftInset);
        imageY[39] = (imageY[0] + 176 - images[39].getHeight() - topInset + 2);
        imageX[40] = (imageX[39] + images[39].getWidth());
        imageY[40] = (imageY[0] + 176 - images[40].getHeight() - topInset + 2);
        imageX[41] = (imageX[0] + 176 - images[41].getWidth() - leftInset);
        imageY[41] = (imageY[0] - topInset - 1);
        imageX[42] = (imageX[41] - images[42].getWidth());
        imageY[42] = (imageY[0] - topInset - 1);
        imageX[43] = (imageX[0] + 176 - images[43].getWidth() - leftInset);
        imageY[43] = (imageY[0] + 176 - images[43].getHeight() - topInset + 2);
        imageX[44] = (imageX[43] - images[44].getWidth());
        imageY[44] = (imageY[0] + 176 - images[44].getHeight() - topInset + 2);
        break;
      case 7:
        images = new Image[23];
        images[0] = Image.createImage("/back_2.png");
        images[1] = Image.createImage("/samsun_0.png");
        images[2] = Image.createImage("/samsic_0.png");
        images[3] = Image.createImage("/pos_3.png");
        images[4] = Image.createImage("/clr.png");
        for (int i = 0; i < 2; i++) {
          images[(i + 5)] = Image.createImage(new StringBuffer().append("/box_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 2; i++) {
          images[(i + 7)] = Image.createImage(new StringBuffer().append("/char_").append(Integer.toString(i)).append(".png").toString());
        }
        images[10] = Image.createImage("/heart_0.png");
        for (int i = 0; i < 2; i++) {
          images[(i + 11)] = Image.createImage(new StringBuffer().append("/char2_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 8; i++) {
          images[(i + 13)] = Image.createImage(new StringBuffer().append("/title").append(Integer.toString(i + 7)).append(".png").toString());
        }
        for (int i = 0; i < 2; i++) {
          images[(i + 21)] = Image.createImage(new StringBuffer().append("/char3_").append(Integer.toString(i)).append(".png").toString());
        }
        imageX = new int[images.length];
        imageY = new int[images.length];
        for (int i = 0; i < images.length; i++) {
          imageX[i] = (MainGameCanvas.offsetX + leftInset);
          imageY[i] = (MainGameCanvas.offsetY + topInset);
        }
        imageX[13] = (imageX[0] - leftInset);
        imageY[13] = (imageY[0] - topInset - 1);
        imageX[14] = (imageX[13] + images[13].getWidth());
        imageY[14] = (imageY[0] - topInset - 1);
        imageX[15] = (imageX[0] - leftInset);
        imageY[15] = (imageY[0] + 176 - images[15].getHeight() - topInset + 2);
        imageX[16] = (imageX[15] + images[15].getWidth());
        imageY[16] = (imageY[0] + 176 - images[16].getHeight() - topInset + 2);
        imageX[17] = (imageX[0] + 176 - images[17].getWidth() - leftInset);
        imageY[17] = (imageY[0] - topInset - 1);
        imageX[18] = (imageX[17] - images[18].getWidth());
        imageY[18] = (imageY[0] - topInset - 1);
        imageX[19] = (imageX[0] + 176 - images[19].getWidth() - leftInset);
        imageY[19] = (imageY[0] + 176 - images[19].getHeight() - topInset + 2);
        imageX[20] = (imageX[19] - images[20].getWidth());
        imageY[20] = (imageY[0] + 176 - images[20].getHeight() - topInset + 2);
        break;
      case 8:
        images = new Image[66];
        images[0] = Image.createImage("/store_1.png");
        images[1] = Image.createImage("/samsun_0.png");
        images[2] = Image.createImage("/heart_0.png");
        images[3] = Image.createImage("/cook0.png");
        images[4] = Image.createImage("/cook1.png");
        images[5] = Image.createImage("/cook3.png");
        images[6] = Image.createImage("/cook6.png");
        images[7] = Image.createImage("/cook8.png");
        images[8] = Image.createImage("/cook10.png");
        images[9] = Image.createImage("/cook11.png");
        images[10] = Image.createImage("/cook2.png");
        images[11] = Image.createImage("/cook5.png");
        images[12] = Image.createImage("/cook9.png");
        images[13] = Image.createImage("/cook4.png");
        images[14] = Image.createImage("/cook7.png");
        images[15] = Image.createImage("/cook12.png");
        images[16] = Image.createImage("/cook14.png");
        for (int i = 0; i < 2; i++) {
          images[(i + 17)] = Image.createImage(new StringBuffer().append("/arrow3_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 2; i++) {
          images[(i + 19)] = Image.createImage(new StringBuffer().append("/box_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 5; i++) {
          images[(i + 21)] = Image.createImage(new StringBuffer().append("/word_").append(Integer.toString(i)).append(".png").toString());
        }
        images[26] = Image.createImage("/pos_4.png");
        images[27] = Image.createImage("/clr.png");
        images[28] = Image.createImage("/spot.png");
        images[29] = Image.createImage("/back_0.png");
        for (int i = 0; i < 2; i++) {
          images[(i + 30)] = Image.createImage(new StringBuffer().append("/arrow_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 10; i++) {
          images[(i + 32)] = Image.createImage(new StringBuffer().append("/num_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 10; i++) {
          images[(i + 42)] = Image.createImage(new StringBuffer().append("/num2_").append(Integer.toString(i)).append(".png").toString());
        }
        for (int i = 0; i < 3; i++) {
          images[(i + 52)] = Image.createImage(new StringBuffer().append("/cook_").append(Integer.toString(i)).append(".png").toString());
        }
        images[55] = Image.createImage("/num2_11.png");
        images[56] = Image.createImage("/unknown_cake.png");
        for (int i = 0; i < 8; i++) {
          images[(i + 57)] = Image.createImage(new StringBuffer().append("/title").append(Integer.toString(i + 7)).append(".png").toString());
        }
        images[65] = Image.createImage("/score_1.png");
        imageX = new int[images.length];
        imageY = new int[images.length];
        for (int i = 0; i < images.length; i++) {
          imageX[i] = (MainGameCanvas.offsetX + leftInset);
          imageY[i] = (MainGameCanvas.offsetY + topInset);
        }
        imageX[57] = (imageX[0] - leftInset);
        imageY[57] = (imageY[0] - topInset - 1);
        imageX[58] = (imageX[57] + images[57].getWidth());
        imageY[58] = (imageY[0] - topInset - 1);
        imageX[59] = (imageX[0] - leftInset);
        imageY[59] = (imageY[0] + 176 - images[59].getHeight() - topInset + 2);
        imageX[60] = (imageX[59] + images[59].getWidth());
        imageY[60] = (imageY[0] + 176 - images[60].getHeight() - topInset + 2);
        imageX[61] = (imageX[0] + 176 - images[61].getWidth() - leftInset);
        imageY[61] = (imageY[0] - topInset - 1);
        imageX[62] = (imageX[61] - images[62].getWidth());
        imageY[62] = (imageY[0] - topInset - 1);
        imageX[63] = (imageX[0] + 176 - images[63].getWidth() - leftInset);
        // Here the bottom pieces end flush at 176, without the extra 2 pixels the other states
        // add.
        imageY[63] = (imageY[0] + 176 - images[63].getHeight() - topInset);
        imageX[64] = (imageX[63] - images[64].getWidth());
        imageY[64] = (imageY[0] + 176 - images[64].getHeight() - topInset);
        break;
      case 9:
        images = new Image[24];
        images[0] = Image.createImage("/back_3.png");
        images[1] = Image.createImage("/samsun_0.png");
        images[2] = Image.createImage("/pig_0.png");
        images[3] = Image.createImage("/heart_0.png");
        images[4] = Image.createImage("/ok.png");
        images[5] = Image.createImage("/box_1.png");
        images[6] = Image.createImage("/char_0.png");
        images[7] = Image.createImage("/char_3.png");
        images[8] = Image.createImage("/char2_0.png");
        images[9] = Image.createImage("/char2_3.png");
        for (int i = 0; i < 8; i++) {
          images[(i + 10)] = Image.createImage(new StringBuffer().append("/title").append(Integer.toString(i + 7)).append(".png").toString());
        }
        images[18] = Image.createImage("/text3.png");
        for (int i = 0; i < 4; i++) {
          images[(i + 19)] = Image.createImage(new StringBuffer().append("/neck_").append(Integer.toString(i)).append(".png").toString());
        }
        images[23] = Image.createImage("/char3_0.png");
        imageX = new int[images.length];
        imageY = new int[images.length];
        for (int i = 0; i < images.length; i++) {
          imageX[i] = (MainGameCanvas.offsetX + leftInset);
          imageY[i] = (MainGameCanvas.offsetY + topInset);
        }
        imageX[10] = (imageX[0] - leftInset);
        imageY[10] = (imageY[0] - topInset - 1);
        imageX[11] = (imageX[10] + images[10].getWidth());
        imageY[11] = (imageY[0] - topInset - 1);
        imageX[12] = (imageX[0] - leftInset);
        imageY[12] = (imageY[0] + 176 - images[12].getHeight() - topInset + 2);
        imageX[13] = (imageX[12] + images[12].getWidth());
        imageY[13] = (imageY[0] + 176 - images[13].getHeight() - topInset + 2);
        imageX[14] = (imageX[0] + 176 - images[14].getWidth() - leftInset);
        imageY[14] = (imageY[0] - topInset - 1);
        imageX[15] = (imageX[14] - images[15].getWidth());
        imageY[15] = (imageY[0] - topInset - 1);
        imageX[16] = (imageX[0] + 176 - images[16].getWidth() - leftInset);
        imageY[16] = (imageY[0] + 176 - images[16].getHeight() - topInset + 2);
        imageX[17] = (imageX[16] - images[17].getWidth());
        imageY[17] = (imageY[0] + 176 - images[17].getHeight() - topInset + 2);
        break;
      default:
        break;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Drops the image references, the positions and the Random. images must have been created by
   * loadImages; charImages is checked for null because it is only filled in tutorial mode.
   */
  private void clearImages()
  {
    int i = 0; do { if (i >= images.length)
        break;
      images[i] = null;
      i++; } while (true);
    if (charImages != null) {
      i = 0; do { if (i >= charImages.length)
          break;
        charImages[i] = null;
        i++; } while (true);
    }
    imageX = null;
    imageY = null;
    random = null;
  }

  /**
   * State 2 clears to black, state 3 draws nothing because drawMapScreen fills its own background,
   * and states 4, 5, 7, 8 and 9 fill the 176-by-179 area with one colour.
   */
  private void drawBackground(Graphics graphics)
  {
    switch (MainGameCanvas.state) {
    case 2:
      graphics.setColor(0);
      graphics.fillRect(imageX[0] - leftInset - 4, imageY[0] - topInset, 176, 176);
      break;
    case 3:
      break;
    case 4:
    case 5:
    case 7:
    case 8:
    case 9:
      graphics.setColor(0xda0055);
      graphics.fillRect(imageX[0] - leftInset, imageY[0] - topInset - 1, 176, 179);
    }
  }

  /**
   * One shared instance; dialogLines and questionLines are replaced by parseLines, and
   * charsPerLine sets where drawMessageBar wraps.
   */
  private static CakeShopScreen instance = null; private String[] dialogLines; private String[] questionLines; private int charsPerLine = 8;
  final int saveVersion = 42;
  /**
   * Starting row of the current step in recipeTable, set in enterScreen state 2.
   */
  private int recipeOffset;
  /**
   * Drawn as four text lines over the two choices in drawOrderScreen.
   */
  final String[] bannerTexts = { "木槿花开", "", "揽星入怀", "" };
  /**
   * Six positions for the heart images; the menus draw the first four and the subState 1 lists
   * draw all six.
   */
  static final byte[][] heartOffsets = { { 1, 1 }, { 1, 62 }, { 114, 1 }, { 114, 62 }, { 13, 9 }, { 104, 9 } };
  final byte modeIdle = 0;
  final byte modeWork = 1;
  final byte modeReady = 2;
  final byte modeCook = 3;
  final byte modeBake = 4;
  final byte modeServe = 5;
  final byte modeFinish = 6;

  /**
   * One row per dialog line across all steps, indexed by recipeOffset + questIndex. Column 0 picks
   * the scene layout in drawQuestScreen (0 to 5, and 6 for the fixed closing text); column 1 picks
   * the bubble position (below 3 at the top) and which figure blinks (2 or less).
   */
  final byte[][] recipeTable = {
    {1, 2}, {2, 1}, {1, 1}, {2, 2}, {1, 2}, {2, 2}, {2, 3}, {1, 2}, {2, 2}, {2, 4}, {1, 2},
    {1, 2}, {2, 2}, {1, 2}, {2, 1}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {2, 1}, {1, 1}, {2, 3},
    {1, 2}, {1, 2}, {2, 3}, {1, 2}, {1, 1}, {0, 2}, {3, 4}, {3, 2}, {3, 4}, {3, 3}, {3, 2}, {3, 4}, {3, 4},
    {3, 2}, {3, 4}, {3, 4}, {3, 2}, {3, 4}, {3, 3}, {3, 2}, {3, 3}, {3, 2}, {3, 4}, {3, 1}, {3, 4}, {3, 4},
    {3, 4}, {3, 3}, {3, 1}, {3, 2}, {3, 3}, {3, 4}, {3, 1}, {3, 3}, {3, 4}, {3, 3}, {3, 3}, {3, 4}, {3, 4},
    {3, 3}, {3, 1}, {3, 3}, {3, 4}, {3, 4}, {3, 3}, {3, 2}, {3, 4}, {3, 2}, {3, 4}, {3, 4}, {3, 3}, {3, 4},
    {3, 4}, {3, 4}, {3, 4}, {3, 1}, {3, 4}, {3, 3}, {3, 3}, {3, 4}, {3, 4}, {3, 3}, {3, 1}, {3, 4}, {3, 1},
    {3, 4}, {3, 1}, {3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 2}, {3, 2}, {3, 2}, {3, 2}, {3, 4}, {3, 4}, {3, 1},
    {3, 4}, {3, 4}, {3, 4}, {3, 2}, {3, 3}, {3, 4}, {3, 4}, {3, 2}, {3, 4}, {2, 4}, {2, 1}, {2, 3}, {2, 1},
    {2, 4}, {2, 3}, {2, 1}, {2, 3}, {2, 2}, {2, 4}, {2, 4}, {2, 4}, {2, 2}, {2, 4}, {2, 1}, {2, 4}, {2, 4},
    {2, 1}, {2, 4}, {2, 4}, {2, 3}, {2, 2}, {2, 4}, {2, 2}, {2, 1}, {1, 2}, {2, 1}, {1, 2}, {1, 2}, {2, 3},
    {1, 2}, {1, 2}, {2, 1}, {2, 4}, {1, 2}, {2, 2}, {2, 1}, {1, 2}, {2, 1}, {1, 2}, {1, 2}, {1, 2}, {1, 2},
    {2, 3}, {1, 2}, {2, 2}, {2, 2}, {3, 2}, {3, 4}, {3, 3}, {3, 2}, {3, 4}, {3, 1}, {3, 4}, {3, 4}, {3, 1},
    {3, 4}, {3, 4}, {3, 3}, {3, 2}, {3, 4}, {3, 3}, {3, 2}, {3, 4}, {3, 2}, {3, 4}, {3, 1}, {3, 4}, {3, 2},
    {3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 1}, {3, 4}, {3, 4}, {3, 3}, {3, 2}, {3, 2}, {3, 3}, {3, 1}, {3, 3},
    {3, 1}, {3, 3}, {3, 2}, {3, 2}, {3, 4}, {3, 2}, {3, 4}, {3, 2}, {3, 1}, {3, 4}, {3, 4}, {3, 2}, {3, 2},
    {3, 2}, {3, 4}, {3, 3}, {3, 1}, {3, 4}, {3, 2}, {4, 2}, {4, 3}, {4, 1}, {4, 3}, {4, 2}, {4, 2}, {4, 2},
    {4, 1}, {4, 4}, {4, 4}, {4, 2}, {4, 2}, {4, 4}, {4, 4}, {4, 4}, {4, 4}, {4, 2}, {4, 4}, {4, 4}, {4, 2},
    {4, 4}, {4, 4}, {4, 3}, {4, 1}, {4, 3}, {4, 1}, {4, 4}, {4, 3}, {4, 1}, {4, 1}, {4, 3}, {4, 2}, {4, 2},
    {4, 2}, {4, 3}, {4, 2}, {4, 1}, {4, 4}, {4, 4}, {4, 2}, {4, 3}, {4, 2}, {4, 2}, {4, 3}, {4, 2}, {4, 4},
    {4, 2}, {4, 2}, {4, 3}, {4, 2}, {4, 4}, {4, 4}, {4, 1}, {4, 4}, {4, 1}, {4, 4}, {4, 3}, {4, 1}, {4, 4},
    {2, 2}, {2, 4}, {2, 4}, {2, 2}, {2, 2}, {2, 2}, {2, 4}, {2, 3}, {2, 1}, {2, 4}, {2, 2}, {2, 1}, {2, 4},
    {2, 2}, {2, 2}, {2, 4}, {2, 3}, {2, 2}, {5, 3}, {5, 2}, {5, 1}, {5, 4}, {5, 2}, {5, 4}, {5, 2}, {5, 2},
    {5, 4}, {5, 2}, {5, 2}, {5, 4}, {5, 2}, {5, 2}, {5, 1}, {5, 4}, {5, 4}, {5, 2}, {5, 2}, {5, 2}, {5, 2},
    {5, 2}, {5, 3}, {5, 1}, {5, 3}, {5, 2}, {5, 3}, {5, 1}, {5, 3}, {5, 2}, {5, 1}, {5, 4}, {5, 2}, {5, 2},
    {5, 2}, {5, 1}, {5, 2}, {5, 3}, {3, 2}, {3, 1}, {3, 4}, {3, 2}, {3, 2}, {3, 2}, {3, 4}, {3, 3}, {3, 2},
    {3, 4}, {3, 4}, {3, 2}, {3, 2}, {3, 2}, {3, 2}, {3, 2}, {3, 4}, {3, 3}, {3, 1}, {3, 4}, {3, 1}, {3, 4},
    {3, 2}, {3, 1}, {3, 4}, {3, 1}, {3, 4}, {3, 3}, {3, 1}, {3, 4}, {3, 4}, {3, 3}, {3, 1}, {3, 4}, {3, 4},
    {3, 3}, {3, 1}, {3, 4}, {3, 4}, {3, 3}, {3, 2}, {3, 4}, {3, 1}, {3, 3}, {3, 2}, {3, 2}, {3, 2}, {3, 2},
    {3, 4}, {3, 4}, {3, 3}, {3, 2}, {3, 1}, {1, 2}, {1, 2}, {2, 4}, {1, 2}, {1, 2}, {2, 2}, {2, 2}, {2, 2},
    {1, 2}, {1, 2}, {1, 1}, {1, 1}, {1, 2}, {1, 2}, {2, 4}, {2, 4}, {2, 4}, {2, 2}, {2, 1}, {1, 1}, {2, 1},
    {2, 4}, {1, 2}, {1, 2}, {1, 2}, {2, 4}, {2, 3}, {1, 2}, {1, 2}, {2, 2}, {2, 2}, {2, 2}, {2, 4}, {1, 1},
    {2, 1}, {1, 2}, {1, 2}, {1, 1}, {2, 4}, {1, 1}, {2, 4}, {2, 3}, {1, 2}, {1, 2}, {2, 1}, {1, 2}, {1, 2},
    {1, 2}, {2, 3}, {1, 2}, {2, 4}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {2, 2}, {2, 4}, {2, 4}, {2, 2}, {2, 2},
    {2, 4}, {2, 2}, {2, 3}, {2, 2}, {2, 4}, {2, 2}, {2, 3}, {2, 1}, {2, 4}, {2, 2}, {2, 2}, {2, 3}, {0, 1},
    {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1},
    {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {6, 1} };

  /**
   * Row sizes of the purchasable list: 7 + 3 + 2 = 12, the length of ingredientIndex,
   * ingredientCosts and cakeNames, which all use the flattened index.
   */
  final byte[] ingredientCounts = { 7, 3, 2 };
  /**
   * Maps a flattened list index to the id passed to GameState.
   */
  final byte[] ingredientIndex = { 0, 1, 3, 6, 8, 10, 11, 2, 5, 9, 4, 7 };

  /**
   * Per flattened entry: the price, multiplied by 10 when bought in state 4, and the unit price
   * for one piece of stock in state 8.
   */
  final byte[][] ingredientCosts = { 
    { 0, 5 }, { 0, 5 }, { 5, 6 }, { 18, 9 }, { 25, 11 }, { 35, 13 }, { 40, 14 }, { 0, 5 }, { 15, 8 }, { 30, 12 }, { 8, 7 }, { 20, 10 } };

  /**
   * Names by flattened index; the lists draw row 1 from index 7 and row 2 from index 10.
   */
  final String[] cakeNames = { 
    "鲜稀奶油", "干酪蛋糕", "提拉米苏", "巧克力花", "摩卡咖啡蛋糕", "白巧克力", "芒果慕思蛋糕", "玛德琳", "巧克力小甜饼", "巧克力饼干", 
    "奥利奥巧克力", "巧克力圆饼" };

  /**
   * These initializers run before the constructor body, so the singletons are set before
   * resetState or any other method uses them.
   */
  private GameState gameState = GameState.getInstance();
  private GameScreen gameScreen = GameScreen.getInstance();
  private CakeShopCanvas shopCanvas = CakeShopCanvas.getInstance();
  private MusicPlayer sound = MusicPlayer.getInstance();

  /**
   * Marker offsets for stage 1 to 5, read as stageOffsets[stage - 1].
   */
  private static int[][] stageOffsets = { { 14, 34 }, { 25, 28 }, { 46, 39 }, { 62, 27 }, { 77, 35 } };
  /**
   * Four positions at which drawMapScreen draws images[15].
   */
  static final int[][] buttonOffsets = { { -7, 55 }, { 120, 55 }, { -7, 124 }, { 120, 124 } };
  /**
   * Seven entries indexed by getDay() % 7.
   */
  static final String[] weekdayNames = { "日", "一", "二", "三", "四", "五", "六" };
  /**
   * Parallel to images: loadImages sizes both from images.length.
   */
  private int[] imageX;
  private int[] imageY;
  private Image[] images; private Image[] charImages;
  private boolean questStarted;
  private byte questIndex;
  private int fadeAlpha;
  /**
   * State shared by keys and painting: subState, cursorRow, cursorCol, scrollOffset and
   * amountCount stay small under handleKey's limits; costDisplay is written by painters and read
   * by handleKey; bubbleTimer is signed so it can count toward 0 from either side; messageTimer
   * holds 7 when a message is set.
   */
  private boolean pickingWorker; private boolean dialogPending; private boolean jobDone; private boolean pendingDeduct;  public boolean menuOpen;  public boolean tutorialMode;  private boolean pastEnd;  private byte stage; private byte subState; private byte cursorRow; private byte cursorCol; private byte scrollOffset; private byte amountCount; private int costDisplay; private String titleText; private String subtitleText; private String dayText; private Random random; private int randomRoll; private int frameCounter; private byte bubbleTimer;  private byte maxBalance = 100; private byte messageTimer;  final byte maxStage = 7;  final byte[][] sparkleOffsets = { { 90, 60 }, { 85, 73 }, { 90, 90 }, { 82, 103 }, 
    { 63, 123 }, { 50, 117 }, 
    { 39, 124 }, { 26, 117 }, { 3, 60 }, { 13, 50 }, { 8, 35 }, { 15, 20 } };

  /**
   * Entries 0 to 2 are drawn in state 8, 3 to 5 in the other screens that call drawMaterialMenu.
   */
  final String[] materialNames = { "蛋糕材料", "饼干材料", "巧克力材料", "蛋糕制作", "饼干制作", "巧克力制作" };

  /**
   * 0 means no message; any other value selects a text in drawMessageBar and makes handleKey's
   * next key only dismiss it.
   */
  private byte messageId;

  final byte opNone = 0;
  final byte opOne = 1;
  final byte opTwo = 2;
  final byte opThree = 3;
  final byte opFour = 4;
  final byte opFive = 5;
  final byte opSix = 6;
  final byte opSeven = 7;
  final byte opEight = 8;
  final byte opNine = 9;
  final byte opTen = 10;
  final byte opEleven = 11;
  final byte opTwelve = 12;
  final byte opThirteen = 13;
  final byte opFourteen = 14;
  final byte opFifteen = 15;
  final byte opSixteen = 16;
  final byte opSeventeen = 17;
  /**
   * Subtracting these from imageX[0] and imageY[0] gives the corner of the 176-pixel area: outside
   * state 2, imageX[0] - leftInset equals MainGameCanvas.offsetX and imageY[0] - topInset equals
   * MainGameCanvas.offsetY.
   */
  private byte leftInset = 28;
  private byte topInset = 18;
}
