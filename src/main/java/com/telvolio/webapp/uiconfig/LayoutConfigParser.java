/*
 * Builds a LayoutConfig from the compiled layout_config XML resource by walking it once with a
 * pull parser. One set of boolean flags marks which section is open (bottom bar, left menu,
 * top-left menu, top-right menu) and another marks whether an item element inside it is open. A
 * START_TAG sets these flags, records the tag name in elementName and appends a fresh item object,
 * and the matching END_TAG clears the flags. Each TEXT event is then routed, with the flags and
 * the last opened tag name, to the apply* helper of every open section, which writes either a
 * section-level field or a field of the most recently appended item. A parse or read error yields
 * null instead of a partial config.
 */
package com.telvolio.webapp.uiconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.modes.FloatMenuItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LayoutConfigParser {

    /**
     * Returns null on XmlPullParserException or IOException. A NumberFormatException from a
     * non-numeric item "style" is not caught and leaves the method. Text of an element whose name
     * no helper recognises is ignored.
     */
    public static LayoutConfig parse(Context context){
        LayoutConfig uiConfig = new LayoutConfig();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(R.xml.layout_config);
            int eventType = parser.getEventType();
            // Name of the last START_TAG seen. It is not cleared on END_TAG, so each text event is
            // attributed to the most recently opened element.
            String elementName = null;
            String nodeValue = null;
            // Section flags: true between a section's start and end tags; text is applied to a
            // section only while its flag is set.
            boolean isBottomStart = false;
            boolean isLeftConfigStart = false;
            boolean isTopLeftStart = false;
            boolean isTopRightStart = false;

            // Item flags: true inside an item element; the helpers use them to choose between
            // section-level and item-level fields that share a name.
            boolean isBottomItemAttr = false;
            boolean isLeftItemAttr = false;
            boolean isTopLeftItemAttr = false;
            boolean isTopRightItemAttr = false;
            boolean isMenuItemAttr = false;

            while(eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.END_TAG:
                        // Each closing tag clears only its own flag; the adjacent ifs are
                        // independent checks, not an else chain.
                        String name = parser.getName();

                        if("bottomConfig".equals(name)){
                            isBottomStart = false;
                        }if("bottomItem".equals(name)){
                            isBottomItemAttr = false;
                        }

                        if("leftConfig".equals(name)){
                            isLeftConfigStart = false;
                        }if("leftItem".equals(name)){
                            isLeftItemAttr = false;
                        }

                        if("topLeftMenu".equals(name)){
                            isTopLeftStart = false;
                        }if("topLeftMenuItem".equals(name)){
                            isTopLeftItemAttr = false;
                        }

                        if("topRightMenu".equals(name)){
                            isTopRightStart = false;
                        }if("topRightMenuItem".equals(name)){
                            isTopRightItemAttr = false;
                        }

                        if("menuItem".equals(name)){
                            isMenuItemAttr = false;
                        }

                        break;
                    case XmlPullParser.TEXT:
                        // Every open section receives this text; each helper ignores element names
                        // it does not recognise.
                        nodeValue = parser.getText();

                        if(isBottomStart){
                            applyBottomField(uiConfig,isBottomItemAttr,isBottomStart,elementName, nodeValue);
                        }

                        if(isLeftConfigStart){
                            applyLeftField(uiConfig,isLeftItemAttr,isLeftConfigStart,elementName,nodeValue);
                        }

                        if(isTopLeftStart){
                            applyTopLeftField(uiConfig,isTopLeftItemAttr,isTopLeftStart,elementName,nodeValue);
                        }

                        if(isTopRightStart){
                            applyTopRightField(uiConfig,isTopRightItemAttr,isTopRightStart,elementName,nodeValue);
                        }

                        if(isMenuItemAttr){
                            // menuItem text always goes to the last FloatMenuItem appended by the
                            // START_TAG branch.
                            FloatMenuItem floatMenuItem = uiConfig.getFloatMenuItems().get(uiConfig.getFloatMenuItems().size() - 1);
                            applyMenuItemField(isMenuItemAttr,elementName, nodeValue,floatMenuItem);
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        elementName = parser.getName();

                        if("bottomConfig".equals(elementName)){
                            isBottomStart = true;
                        }
                        // bottomItem counts only inside bottomConfig. The other item tags create
                        // an item wherever they appear, but their text is applied only while their
                        // section is open.
                        if("bottomItem".equals(elementName) && isBottomStart){
                            isBottomItemAttr = true;
                            // Appending here is what makes get(size - 1) in the helpers resolve to
                            // this element's item.
                            uiConfig.getBottomConfig().getItems().add(new LayoutItem());
                        }

                        if("leftConfig".equals(elementName)){
                            isLeftConfigStart = true;
                        }
                        if("leftItem".equals(elementName)){
                            isLeftItemAttr = true;
                            uiConfig.getLeftConfig().getItems().add(new LayoutItem());
                        }

                        if("topLeftMenu".equals(elementName)){
                            isTopLeftStart = true;
                        }
                        if("topLeftMenuItem".equals(elementName)){
                            isTopLeftItemAttr = true;
                            uiConfig.getTopLeftMenu().getItems().add(new LayoutItem());
                        }

                        if("topRightMenu".equals(elementName)){
                            isTopRightStart = true;
                        }
                        if("topRightMenuItem".equals(elementName)){
                            isTopRightItemAttr = true;
                            uiConfig.getTopRightMenu().getItems().add(new LayoutItem());
                        }

                        if("menuItem".equals(elementName)){
                            isMenuItemAttr = true;
                            uiConfig.getFloatMenuItems().add(new FloatMenuItem());
                        }

                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            uiConfig = null;
        } catch (IOException e) {
            e.printStackTrace();
            uiConfig = null;
        } finally {
            // Closes the resource parser on success and on error alike.
            if (parser != null) parser.close();
        }

        return uiConfig;
    }

    /**下方菜单**/
    private static void applyBottomField(LayoutConfig config,boolean isBottomItemAttr,boolean isBottomStart,String eleName,String nodeValue){
        // Section-level fields apply only outside a bottomItem, so an item child such as
        // textNormalColor sets the item and not the bar; empty text is skipped. A defIndex that is
        // not an integer is logged and leaves the previous value.
        if(!TextUtils.isEmpty(nodeValue) && isBottomStart && !isBottomItemAttr){
            if("textNormalColor".equals(eleName)){
                config.getBottomConfig().setTextNormalColor(nodeValue);
            }else if("textPressColor".equals(eleName)){
                config.getBottomConfig().setTextPressColor(nodeValue);
            }else if("itemNormalColor".equals(eleName)){
                config.getBottomConfig().setItemNormalColor(nodeValue);
            }else if("itemPressColor".equals(eleName)){
                config.getBottomConfig().setItemPressColor(nodeValue);
            }else if("itemTextSize".equals(eleName)){
                config.getBottomConfig().setItemTextSize(nodeValue);
            }else if("viewHeight".equals(eleName)){
                config.getBottomConfig().setViewHeight(nodeValue);
            }else if("defIndex".equals(eleName)){
                try {
                    int defIndex = Integer.parseInt(nodeValue);
                    config.getBottomConfig().setDefIndex(defIndex);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Inside an item, the text goes to the last bottom item, even when it is empty.
        if(isBottomItemAttr){
            LayoutItem layoutItem = config.getBottomConfig().getItems().get(config.getBottomConfig().getItems().size() - 1);
            applyBottomItemAttr(eleName,nodeValue,layoutItem);
        }
    }


    /**左侧页面菜单**/
    private static void applyLeftField(LayoutConfig config,boolean isLeftItemAttr,boolean isLeftConfigStart,String eleName,String nodeValue){
            // Outside a leftItem, section-level fields apply. Inside one, only textLocation passes
            // this check, and it sets the last left item's text location, so divider, rightIcon
            // and textSize inside an item do not overwrite the section values of the same name.
            if(!TextUtils.isEmpty(nodeValue) && isLeftConfigStart && (!isLeftItemAttr || "textLocation".equals(eleName))){
                if("textNormalColor".equals(eleName)){
                    if(TextUtils.isEmpty(nodeValue))nodeValue = "#ffffff";
                    config.getLeftConfig().setTextNormalColor(nodeValue);
                }else if("textPressColor".equals(eleName)){
                    if(TextUtils.isEmpty(nodeValue))nodeValue = "#ffffff";
                    config.getLeftConfig().setTextPressColor(nodeValue);
                }else if("itemNormalColor".equals(eleName)){
                    config.getLeftConfig().setItemNormalColor(nodeValue);
                }else if("itemPressColor".equals(eleName)){
                    config.getLeftConfig().setItemPressColor(nodeValue);
                }else if("divider".equals(eleName)){
                    config.getLeftConfig().setDivider(nodeValue);
                }else if("rightIcon".equals(eleName)){
                    config.getLeftConfig().setRightIcon(nodeValue);
                }else if("textSize".equals(eleName)){
                    if(TextUtils.isEmpty(nodeValue))nodeValue = "14";
                    config.getLeftConfig().setTextSize(nodeValue);
                }else if("textLocation".equals(eleName)){
                    if(TextUtils.isEmpty(nodeValue))nodeValue = "left";
                    config.getLeftConfig().getItems().get(config.getLeftConfig().getItems().size()-1).setTextLocation(nodeValue);
                }
            }
            // Item children, including divider, rightIcon and textSize, go to the last left item;
            // textLocation is not handled there, so it is set only once.
            if(isLeftItemAttr){
                LayoutItem layoutItem = config.getLeftConfig().getItems().get(config.getLeftConfig().getItems().size() - 1);
                applyLeftItemAttr(eleName,nodeValue,layoutItem);
            }
        }

        /**左上角菜单**/
        private static void applyTopLeftField(LayoutConfig config,boolean isTopLeftItemAttr,boolean isTopLeftStart,String eleName,String nodeValue){
            // Section colours use names ending in L, so they never clash with item fields and are
            // read whether or not an item is open.
            if(!TextUtils.isEmpty(nodeValue) && isTopLeftStart){
                if("backgroundColorL".equals(eleName)){
                    config.getTopLeftMenu().setBackgroundColor(nodeValue);
                }else if("textColorL".equals(eleName)){
                    config.getTopLeftMenu().setTextColor(nodeValue);
                }
            }
            // The top menus reuse the left-menu item field set.
            if(isTopLeftItemAttr){
                LayoutItem layoutItem = config.getTopLeftMenu().getItems().get(config.getTopLeftMenu().getItems().size() - 1);
                applyLeftItemAttr(eleName,nodeValue,layoutItem);
            }
        }

        /**右上角菜单**/
        private static void applyTopRightField(LayoutConfig config,boolean isTopRightItemAttr,boolean isTopRightStart,String eleName,String nodeValue){
            if(!TextUtils.isEmpty(nodeValue) && isTopRightStart){
                if("backgroundColorR".equals(eleName)){
                    config.getTopRightMenu().setBackgroundColor(nodeValue);
                }else if("textColorR".equals(eleName)){
                    config.getTopRightMenu().setTextColor(nodeValue);
                }
            }
            // Same routing as the top-left menu, with the R-suffixed colour names.
            if(isTopRightItemAttr){
                LayoutItem layoutItem = config.getTopRightMenu().getItems().get(config.getTopRightMenu().getItems().size() - 1);
                applyLeftItemAttr(eleName,nodeValue,layoutItem);
            }
        }

        /**页面悬浮菜单**/
        private static void applyMenuItemField(boolean isMenuStart,String eleName,String nodeValue,FloatMenuItem floatMenuItem){
            // Empty text and unknown names are ignored; a repeated element overwrites the earlier
            // value.
            if(isMenuStart && !TextUtils.isEmpty(nodeValue)){
                if("btnFunction".equals(eleName)){
                    floatMenuItem.setBtnFunction(nodeValue);
                }else if("btnImage".equals(eleName)){
                    floatMenuItem.setBtnImage(nodeValue);
                }else if("btnJs".equals(eleName)){
                    floatMenuItem.setBtnJs(nodeValue);
                }
            }
        }

        /**下方菜单**/
        private static void applyBottomItemAttr(String eleName,String nodeValue,LayoutItem item){
            // Unlike the section-level setters, these store the text without an emptiness check;
            // style must be an integer string.
            if("style".equals(eleName)){
                item.setStyle(Integer.parseInt(nodeValue));
            }else if("name".equals(eleName)){
                item.setName(nodeValue);
            }else if("iconNormal".equals(eleName)){
                item.setIconNormal(nodeValue);
            }else if("iconPress".equals(eleName)){
                item.setIconPress(nodeValue);
            }else if("textNormalColor".equals(eleName)){
                item.setTextNormalColor(nodeValue);
            }else if("textPressColor".equals(eleName)){
                item.setTextPressColor(nodeValue);
            }else if("url".equals(eleName)){
                item.setUrl(nodeValue);
            }else if("title".equals(eleName)){
                item.setTitle(nodeValue);
            }else if("btnFunction".equals(eleName)){
                item.setBtnFunction(nodeValue);
            }else if("bottomItemClickEvent".equals(eleName)){
                item.setBottomItemClickEvent(nodeValue);
            }
        }

        /**左边菜单和顶级菜单公用同一xml配置**/
        private static void applyLeftItemAttr(String eleName,String nodeValue,LayoutItem item){
            // textLocation is not handled here because applyLeftField sets it directly on the
            // item.
            if("style".equals(eleName)){
                item.setStyle(Integer.parseInt(nodeValue));
            }else if("name".equals(eleName)){
                item.setName(nodeValue);
            }else if("iconNormal".equals(eleName)){
                item.setIconNormal(nodeValue);
            }else if("iconPress".equals(eleName)){
                item.setIconPress(nodeValue);
            }else if("url".equals(eleName)){
                item.setUrl(nodeValue);
            }else if("title".equals(eleName)){
                item.setTitle(nodeValue);
            }else if("functionFlag".equals(eleName)){
                item.setFunctionFlag(nodeValue);
            }else if("divider".equals(eleName)){
                item.setDivider(nodeValue);
            }else if("rightIcon".equals(eleName)){
                item.setRightIcon(nodeValue);
            }else if("textSize".equals(eleName)){
                item.setTextSize(nodeValue);
            }
        }
}
