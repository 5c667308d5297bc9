/*
 * Maps error codes to localized messages and reacts to two of them. errorMessage turns a byte code
 * into a string-table text, falling back to a caller string when no text applies. handleError,
 * given code -61, arms a shared login action on screen 209; given -4, it may show a login form and
 * block the calling thread until the form's listener releases the lock, then resends the failed
 * request. init must run first, since both paths use the stored application and login action.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class Prompts {
   private static Application application;
   private static LoginAction loginAction;
   
   public static void init(Application app) {
      application = app;
      loginAction = new LoginAction(null);
   }

   /**
    * Every negative code without its own case ends in default and gets text 29; positive codes
    * other than 81 keep -1. Example: code -5 gives text 1, code -120 gives 29, code 5 returns the
    * fallback.
    */
   public static String errorMessage(byte code, String fallback) {
      int textId = -1;
      switch(code) {
      case -116:
      case -115:
         textId = 38;
         break;
      case -114:
         textId = 38;
         break;
      case -113:
      case -112:
      case -111:
      case -110:
      case -109:
      case -108:
      case -107:
      case -106:
      case -105:
      case -104:
      case -103:
      case -102:
      case -99:
      case -98:
      case -97:
      case -96:
      case -95:
      case -94:
      case -93:
      case -92:
      case -91:
      case -89:
      case -88:
      case -87:
      case -86:
      case -85:
      case -84:
      case -83:
      case -82:
      case -81:
      case -79:
      case -78:
      case -77:
      case -76:
      case -75:
      case -74:
      case -73:
      case -72:
      case -67:
      case -66:
      case -65:
      case -64:
      case -63:
      default:
         if(code < 0) {
            textId = 29;
         }
         break;
      case -101:
         textId = 36;
         break;
      case -100:
         textId = 35;
         break;
      case -90:
         textId = 33;
         break;
      case -80:
         textId = 32;
         break;
      case -71:
         textId = 31;
         break;
      case -70:
         textId = 31;
         break;
      case -62:
         textId = 30;
         break;
      // These two codes map to no text, so the caller's fallback is returned.
      case -61:
      case -34:
         textId = -1;
         break;
      case -60:
         textId = 29;
         break;
      case -58:
         textId = 28;
         break;
      case -57:
         textId = 27;
         break;
      case -56:
         textId = 26;
         break;
      case -55:
         textId = 24;
         break;
      case -54:
         textId = 23;
         break;
      case -53:
         textId = 22;
         break;
      case -52:
         textId = 21;
         break;
      case -51:
         textId = 20;
         break;
      case -50:
         textId = 19;
         break;
      case -42:
         textId = 17;
         break;
      case -41:
         textId = 16;
         break;
      case -40:
         textId = 15;
         break;
      case -33:
         textId = 14;
         break;
      case -32:
         textId = 13;
         break;
      case -31:
         textId = 12;
         break;
      case -30:
         textId = 11;
         break;
      case -21:
         textId = 10;
         break;
      case -20:
         textId = 9;
         break;
      case -12:
         textId = 8;
         break;
      case -11:
      case -10:
         textId = 29;
         break;
      case -8:
         textId = 4;
         break;
      case -7:
         textId = 3;
         break;
      case -6:
         textId = 2;
         break;
      case -5:
         textId = 1;
         break;
      case -4:
         textId = 7;
         break;
      case -3:
         textId = 6;
         break;
      case -2:
      case -1:
         textId = 5;
         break;
      case 81:
         textId = 34;
      }

      return textId >= 0?StringTable.getString(textId):fallback;
   }

   public static boolean handleError(int code, Item2 item, Payload payload) {
      boolean handled = false;
      switch(code) {
      // The one shared login action is overwritten with this item and payload, so only the latest
      // -61 failure is kept on it.
      case -61: {
         loginAction.payload = payload;
         loginAction.item = item;
         ((Command2)application.getScreen(209)).setAction(loginAction);
         handled = true;
         break;
      }
      case -4: {
         handled = true;
         // A fresh lock is created per call and handed to the form's listener; wait gives up its
         // monitor while the form is shown.
         Object lock = new Object();
         ++GpsRegistry.promptCount;
         synchronized(lock) {
            try {
               // The form is shown when not yet authenticated or on at least the second prompt,
               // and only if there is no session, no active task, or the active task's status is
               // not 4.
               if((!GpsRegistry.authenticated || GpsRegistry.promptCount >= 2) && (GpsRegistry.session == null || application.getActiveTask() == null || application.getActiveTask().status != 4)) {
                  Container container = application.container;
                  Form form = new Form(StringTable.getString(357));
                  TextField nameField;
                  (nameField = new TextField(StringTable.getString(361), GpsRegistry.userName, 25, TextField.ANY)).setLayout(Item.LAYOUT_LEFT);
                  TextField passwordField;
                  (passwordField = new TextField(StringTable.getString(362), "", 25, TextField.PASSWORD)).setLayout(Item.LAYOUT_LEFT);
                  // The first prompt uses text 358, any repeat uses 359.
                  if(GpsRegistry.promptCount < 2) {
                     form.append(StringTable.getString(358));
                  } else {
                     form.append(StringTable.getString(359));
                  }

                  form.append("");
                  form.append(nameField);
                  form.append(passwordField);
                  Command okCommand = new Command(StringTable.getString(379), Command.OK, 0);
                  Command backCommand = new Command(StringTable.getString(380), Command.BACK, 1);
                  Command exitCommand = new Command(StringTable.getString(417), Command.EXIT, 2);
                  form.addCommand(okCommand);
                  form.addCommand(backCommand);
                  form.addCommand(exitCommand);
                  Display display;
                  // The screen shown before the form is captured and passed to the listener.
                  Displayable current = (display = Display.getDisplay(container)).getCurrent();
                  GpsRegistry.session = null;
                  form.setCommandListener(new LoginCommandListener(okCommand, nameField, passwordField, lock, container, current, backCommand, exitCommand));
                  display.setCurrent(form);
                  // blocks on the lock while the login form is shown
                  lock.wait();
                  // Reached once the wait returns: the prompt counter restarts and the session
                  // counts as authenticated.
                  GpsRegistry.promptCount = 0;
                  GpsRegistry.authenticated = true;
               } else {
                  GpsRegistry.authenticated = true;
               }
            } catch (InterruptedException e) {
               ;
            }
         }

         // Every -4 path ends by resending the item and payload, whether or not the form was
         // shown.
         GpsRegistry.obtain(null, null, -1).resend(item, payload, null);
         break;
      }
      default:
         break;
      }

      // True only for -61 and -4; every other code is left to the caller.
      return handled;
   }

   static Application getApplication() {
      return application;
   }
}
