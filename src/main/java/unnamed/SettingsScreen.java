/*
 * Runs a search form with four rows: a query option list, a search button, a near-location row and
 * a category row, all backed by the SettingsModel passed in. Soft keys and commands start the
 * search, open the choice form, toggle the location or cycle the category on the model. On enter
 * and refresh the rows are redrawn from model state, and the first two soft keys are enabled
 * according to which row has focus.
 */
package unnamed;

public final class SettingsScreen extends BaseScreen {
   private SettingsModel model;
   private MenuItem[] items;
   private SoftKey[] softKeys;
   private ChoiceForm choiceForm;

   public SettingsScreen(int id, Panel context) {
      super(id, StringTable.getString(180), 2);
      this.model = (SettingsModel)context;
      this.selection = 0;
      this.scroll = 0;
   }

   public final void buildMenu() {
      super.buildMenu();
      super.initLayout();
      int index = 0;
      this.choiceForm = new ChoiceForm(this, null);
      ChoiceForm.setup(this.choiceForm, this);
      this.items = new MenuItem[4];
      MenuItem queryItem;
      (queryItem = new OptionList(this, 0, 2)).setLayout(1, 0, 0, 0);
      queryItem.setCaption(StringTable.getChars(215), 0);
      this.items[0] = queryItem;
      MenuItem searchItem;
      (searchItem = new MenuItem(this, 1)).setLayout(1, 0, 0, 0);
      searchItem.rowHeight = 12;
      ++searchItem.indent;
      searchItem.setText(387, 0, -1);
      // The search row gets two fifths of the screen width, e.g. 96 pixels on a 240-pixel screen.
      searchItem.setWidthHint((this.width << 1) / 5, -1);
      this.items[1] = searchItem;
      MenuItem nearItem;
      (nearItem = new MenuItem(this, 2)).setLayout(1, 0, 0, 0);
      nearItem.setCaption(StringTable.getChars(214), 0);
      // Row height is the font height plus 15, e.g. 31 for a 16-pixel font, stored as a byte.
      nearItem.rowHeight = (byte)(Settings.font.height + 15);
      nearItem.setWidthHint(21, -1);
      this.items[2] = nearItem;
      MenuItem categoryItem;
      (categoryItem = new MenuItem(this, 3)).setLayout(1, 0, 0, 0);
      categoryItem.setCaption(StringTable.getChars(213), 0);
      categoryItem.setWidthHint(21, -1);
      this.items[3] = categoryItem;
      this.addItems(this.items);
      // Slot 2 is not filled here, so the add loop skips it.
      this.softKeys = new SoftKey[3];
      this.softKeys[0] = new SoftKey((short)387, 9);
      this.softKeys[1] = new SoftKey((short)427);
      this.addCommand(6);

      while(index < 3) {
         if(this.softKeys[index] != null) {
            this.addSoftKey(this.softKeys[index]);
         }

         ++index;
      }

      this.addCommand(9);
      this.addCommand(8);
      this.addCommand(11);
      this.addCommand(0);
   }

   private void updateItems() {
      this.items[1].setImage(ImageCache.getImage("/i/general/search.png"), true);
      this.reloadNear();
      Event categoryItem = this.items[3];
      categoryItem.setImage(this.model.categoryIcon(this.model.getCategory()), true);
      categoryItem.setText(SettingsModel.categoryName(this.model.getCategory()));
      super.relayout();
   }

   /**
    * Showing the screen clears the query text, focuses the first row and re-enables soft key 1.
    */
   public final void onShow() {
      super.onShow();
      this.items[0].setText(null);
      super.select(0, false);
      this.softKeys[1].setEnabled(true);
   }

   public final void dismiss() {
      this.model.stop();
      super.dismiss();
   }

   protected final void onEnter() {
      // updateItems calls reloadNear, which asks the model to update the location once more.
      this.model.updateNear();
      this.updateItems();
   }

   public final void onSoftKey(SoftKey key) {
      if(key == this.softKeys[0]) {
         this.model.setQuery(((OptionList)this.items[0]).value);
         this.model.search(true);
      } else if(key == this.softKeys[1]) {
         ChoiceForm.loadItems(this.choiceForm);
      } else if(key == this.softKeys[2]) {
         this.controller.showHelp(610, 0);
      } else {
         super.onSoftKey(key);
      }
   }

   /**
    * Soft key 1 is live only while row 0 has focus; soft key 0 while nothing, row 0 or row 1 has
    * focus. Example: focus on the category row, id 3, disables both.
    */
   public final void updateFirstItem() {
      boolean enabled = false;
      Event focused;
      if((focused = super.getFocused()) != null && focused.id == 0) {
         enabled = true;
      }

      this.softKeys[1].setEnabled(enabled);
      this.softKeys[0].setEnabled(focused == null || focused.id < 2);
      super.redraw();
   }

   /**
    * Case numbers are the row ids from buildMenu, so activating a row runs that row's action.
    */
   protected final void onCommand(Event event) {
      switch(event.id) {
      case 0:
         ChoiceForm.loadItems(this.choiceForm);
         return;
      case 1:
         this.model.setQuery(((OptionList)this.items[0]).value);
         this.model.search(true);
         return;
      case 2:
         this.model.toggleNear();
         return;
      case 3:
         this.model.nextCategory();
      default:
      }
   }

   public final void reloadNear() {
      this.model.updateNear();
      // Rows are touched only once the model reports ready; until then the near row keeps its
      // previous icon and text.
      if(this.model.isReady()) {
         Event nearItem = this.items[2];
         nearItem.setImage(this.model.getNearIcon(), true);
         String text;
         // Code 12 shows a fixed text instead of a description built by the controller.
         if(this.model.getNear().code == 12) {
            text = StringTable.getString(557);
         } else {
            text = this.controller.describe(this.model.getNear(), true, 1, 3);
         }

         nearItem.setText(text);
         super.relayout();
      }

   }

   public final void onRefresh() {
      this.updateItems();
      super.relayout();
   }

   /**
    * Package-level hook that replaces the query row's text.
    */
   final void setQueryText(String text) {
      this.items[0].setText(text);
   }
}
