/*
 * Menu whose addSubMenu adds an ordinary item and then attaches a new submenu to it.
 */
package unnamed;

import android.content.Context;
import android.view.SubMenu;

public class SubMenuCapableMenu extends SubMenuMenu {
    public SubMenuCapableMenu(Context context) {
        super(context);
    }

    @Override
    public final SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        MenuItemData menuItemData = addItem(group, id, categoryOrder, title);
        SubMenu2 subMenuImpl = new SubMenuImpl(this.context, this, menuItemData);
        // The item is linked to its submenu before the header title is copied from the item's
        // title.
        menuItemData.subMenu = subMenuImpl;
        subMenuImpl.setHeaderTitle(menuItemData.title);
        return subMenuImpl;
    }
}
