/*
 * Turns Android resource names into integer ids at runtime with Resources.getIdentifier, looked up
 * in the package of a stored Context held by a lazily created singleton. init must be given a
 * Context before lookups, because most methods use paramContext directly. Drawable and menu
 * lookups first try a dark-suffixed name when UiManager reports dark mode, then fall back to the
 * plain name. For an unknown name, getIdentifier returns 0, and that value is passed to callers
 * unchanged.
 */
package com.dorsara.mobile.ui;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;

import com.dorsara.assistlib.common.ZTLog;

@Keep
public class ResourceManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ResourceManager instance;

    /**
     * Set by init and null until then; every lookup resolves against this Context's resources and
     * package name.
     */
    public Context paramContext;

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void init(Context paramContext) {
        this.paramContext = paramContext;
    }

    public int getLayoutId(String layoutName) {
        // Returns 0 when the package has no layout with that name; the other getIdentifier-based
        // lookups below behave the same way.
        return paramContext.getResources().getIdentifier(layoutName, "layout", paramContext.getPackageName());
    }

    public int getAnimId(String animName) {
        return paramContext.getResources().getIdentifier(animName, "anim", paramContext.getPackageName());
    }

    public int getStringId(String stringId) {
        return paramContext.getResources().getIdentifier(stringId, "string", paramContext.getPackageName());
    }

    /**
     * The suffix added to drawable and menu names in dark mode.
     */
    public String _DarkImgAdded = "_dark";

    public int getDrawableId(String drawableName) {
        boolean isLightMode = isLightMode();
        // in dark mode look up the suffixed variant first, falling back to the plain name
        String resName = drawableName;
        // For example, in dark mode "icon" becomes "icon_dark"; if no such drawable exists, "icon"
        // is looked up instead and a warning is logged.
        if (!isLightMode) {
            resName += _DarkImgAdded;
        }
        Context pc = paramContext;
        // Returns 0 instead of throwing when init has not been called.
        if (pc == null) return 0;
        int drawableId = paramContext.getResources().getIdentifier(resName, "drawable",
                paramContext.getPackageName());
        // The fallback also runs in light mode when the plain name is missing; both lookups then
        // use the same name, so the result stays 0 and the warning is still logged.
        if (drawableId <= 0) {
            drawableId = paramContext.getResources().getIdentifier(drawableName, "drawable",
                    paramContext.getPackageName());
            ZTLog.w("getDrawableId : " + resName + " not exist", "");
        }
        return drawableId;
    }

    public int getgetMenuId(String menuName) {
        boolean isLightMode = isLightMode();
        String resName = menuName;
        // Menus use the same dark-suffix-then-plain-name scheme as getDrawableId.
        if (!isLightMode) {
            resName += _DarkImgAdded;
        }
        int menuId = paramContext.getResources().getIdentifier(resName, "menu",
                paramContext.getPackageName());
        if (menuId <= 0) {
            menuId = paramContext.getResources().getIdentifier(menuName, "menu",
                    paramContext.getPackageName());
            ZTLog.w("getgetMenuId : " + resName + " not exist", "");
        }
        return menuId;
    }

    public int getStyleId(String styleName) {
        return paramContext.getResources().getIdentifier(styleName, "style",
                paramContext.getPackageName());
    }

    public int getId(String Id_name) {
        return paramContext.getResources().getIdentifier(Id_name, "id",
                paramContext.getPackageName());
    }

    public int getColorId(String colorName) {
        return paramContext.getResources().getIdentifier(colorName, "color",
                paramContext.getPackageName());
    }

    public int getRawId(String rawName) {
        return paramContext.getResources().getIdentifier(rawName, "raw",
                paramContext.getPackageName());
    }

    /**
     * Styleables are no entries of the resource table, so the index is read from R.styleable; an
     * unknown name gives 0.
     */
    public int getStyleableId(String Id_name) {
        try {
            // The class name is the package name plus ".R$styleable", and the static field is read
            // with getInt(null).
            return Class.forName(paramContext.getPackageName() + ".R$styleable").getField(Id_name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getAttrId(String attrName) {
        return paramContext.getResources().getIdentifier(attrName, "attr",
                paramContext.getPackageName());
    }

    public int getDimensId(String Id_name) {
        return paramContext.getResources().getIdentifier(Id_name, "dimen", paramContext.getPackageName());
    }

    public String getStringForResName(String resName) {
        // An unknown name gives id 0, for which Context.getString throws
        // Resources.NotFoundException rather than returning a value.
        return paramContext.getString(paramContext.getResources().getIdentifier(resName, "string", paramContext.getPackageName()));
    }

    public void setBackGroundDrawable(android.view.View view, String drawableName) {
        int id = getDrawableId(drawableName);
        // When the drawable cannot be resolved, a warning is logged and the view keeps its current
        // background; a null view is ignored without a log entry.
        if (paramContext == null || id <= 0) {
            ZTLog.w("setBackGroundDrawable ,para is null !!!  drawableName = " + drawableName, "");
            return;
        }
        if (view == null) {
            return;
        }
        view.setBackground(paramContext.getResources().getDrawable(id));
    }

    public boolean isLightMode() {
        // Light or dark mode is read from UiManager on every call, so lookups follow theme
        // changes without a restart.
        return UiManager.getInstance().isLightMode();
    }

}
