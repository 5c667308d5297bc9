/*
 * Builds and drives a main-menu screen: buildMenu creates up to six icon items and a set of soft
 * keys, and user actions are routed to the owning AppScreen or to the controller. Item ids double
 * as command ids, so onCommand dispatches by the id of the selected item. The inbox item's icon
 * switches between a plain and a new-message image on each enter and refresh.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuScreen3 extends BaseScreen {
   private AppScreen owner;
   private MenuItem[] items;
   private SoftKey[] softKeys;

   public MenuScreen3(int id, Panel context) {
      super(id, Settings.title, 2);
      this.owner = (AppScreen)context;
   }

   /**
    * Must run before onEnter or onRefresh, because updateInboxIcon reads items[4], which is only
    * created here.
    */
   public final void buildMenu() {
      super.buildMenu();
      super.initLayout();
      this.items = new MenuItem[6];
      Image image = ImageCache.loadImage("/i/general/plan_route.png", false);
      MenuItem item;
      (item = new MenuItem(this, 0)).setLayout(1, 0, 0, 0);
      item.setIcon(image, 489, 0);
      this.items[0] = item;
      image = ImageCache.loadImage("/i/general/poi.png", true);
      (item = new MenuItem(this, 1)).setLayout(1, 0, 0, 0);
      item.setIcon(image, 504, 0);
      this.items[1] = item;
      image = ImageCache.loadImage("/i/general/my_location.png", true);
      (item = new MenuItem(this, 2)).setLayout(1, 0, 0, 0);
      item.setIcon(image, 487, 0);
      this.items[2] = item;
      image = ImageCache.loadImage("/i/general/address_book.png", true);
      (item = new MenuItem(this, 3)).setLayout(1, 0, 0, 0);
      item.setIcon(image, 490, 0);
      this.items[3] = item;
      image = ImageCache.loadImage("/i/general/inbox.png", true);
      (item = new MenuItem(this, 4)).setLayout(1, 0, 0, 0);
      item.setIcon(image, 556, 0);
      this.items[4] = item;
      // The sixth item is added only in test mode; otherwise items[5] stays null and the add loop
      // below skips it.
      if(BuildFlags.testMode) {
         image = ImageCache.loadImage("/i/general/upgrade.png", true);
         (item = new MenuItem(this, 5)).setLayout(1, 0, 0, 0);
         item.setIcon(image, 210, 0);
         this.items[5] = item;
      }

      for(int index = 0; index < 6; ++index) {
         if(this.items[index] != null) {
            this.addItem(this.items[index]);
         }
      }

      // Soft keys sit in fixed slots 0 to 4, and the slot position selects the action in
      // onSoftKey; slot 1 is not filled here and slot 0 only in test mode.
      this.softKeys = new SoftKey[5];
      this.softKeys[4] = new SoftKey((short)394);
      this.addSoftKey(this.softKeys[4]);
      if(BuildFlags.testMode) {
         this.softKeys[0] = new SoftKey((short)210);
         this.addSoftKey(this.softKeys[0]);
      }

      this.addCommand(10);
      this.addCommand(11);
      this.softKeys[2] = new SoftKey((short)616);
      this.addSoftKey(this.softKeys[2]);
      this.softKeys[3] = new SoftKey((short)369);
      this.addSoftKey(this.softKeys[3]);
      this.addCommand(0);
   }

   public final void onEnter() {
      this.needsRepaint = true;
      this.updateInboxIcon();
   }

   public final void onSoftKey(SoftKey key) {
      int slot = -1;

      // Finds the slot holding the pressed key by identity; a key found in no slot falls to the
      // base class handler.
      for(int index = 0; index < 5; ++index) {
         if(key == this.softKeys[index]) {
            slot = index;
            break;
         }
      }

      switch(slot) {
      case 0:
         this.owner.sendIfDebug();
         return;
      case 1:
         this.owner.enterCode();
         return;
      case 2:
         this.controller.showHelp(100, 0);
         return;
      case 3:
         this.controller.showPanel(AppController.SETTINGS);
         return;
      case 4:
         this.controller.show(null);
         return;
      default:
         super.onSoftKey(key);
      }
   }

   /**
    * Each case number matches the index given to a MenuItem in buildMenu; for example id 4 is the
    * inbox item.
    */
   protected final void onCommand(Event event) {
      switch(event.id) {
      case 0:
         this.owner.planRoute();
         return;
      case 1:
         this.owner.searchPlaces();
         return;
      case 2:
         this.owner.showMyLocation();
         return;
      case 3:
         this.owner.openAddressBook();
         return;
      case 4:
         this.owner.openInbox();
         return;
      // Case 5, the test-mode item, makes the same owner call as soft key slot 0.
      case 5:
         this.owner.sendIfDebug();
      default:
      }
   }

   public final void onRefresh() {
      this.updateInboxIcon();
      this.updateView();
   }

   /**
    * Picks the new-message image when the controller reports unread messages, else the plain inbox
    * image, and puts it on item 4.
    */
   private void updateInboxIcon() {
      Object placeholder = null;
      Image image;
      if(AppController.hasNewMessages()) {
         image = ImageCache.loadImage("/i/general/inbox_new.png", true);
      } else {
         image = ImageCache.loadImage("/i/general/inbox.png", true);
      }

      this.items[4].setImage(image, true);
   }

   protected final void goBack() {
      this.controller.back();
   }

   protected final void sizeChanged(int w, int h) {
      super.sizeChanged(w, h);
   }
}
