/*
 * Builds an AdConfig from the compiled part_config XML resource. Every configItem element appends
 * a PartItem, and the text of each element nested in it is copied into the matching field of that
 * last item. The pull loop keeps the most recent start-tag name and a flag that is true between a
 * configItem's start and end tags, and text outside any configItem is ignored. A parse or read
 * error yields null instead of a partial config.
 */
package com.telvolio.webapp.uiconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.telvolio.kmilggf.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PartConfigParser {

    /**
     * Returns an AdConfig with an empty item list when the resource has no configItem elements.
     */
    public static AdConfig parse(Context context){
        AdConfig adConfig = new AdConfig();

        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(R.xml.part_config);
            int eventType = parser.getEventType();
            // Not cleared on END_TAG, so text is matched to the most recently opened tag.
            String elementName = null;
            String nodeValue = null;
            boolean isConfigItem = false;
            while(eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.END_TAG:
                        if("configItem".equals(parser.getName())){
                            isConfigItem = false;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        nodeValue = parser.getText();
                        if(isConfigItem){
                            // The START_TAG branch has already appended an item whenever the flag
                            // is set, so size - 1 is at least 0 here.
                            PartItem partItem = adConfig.getItems().get(adConfig.getItems().size() - 1);
                            setItemField(isConfigItem,elementName, nodeValue,partItem);
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        elementName = parser.getName();
                        if("configItem".equals(elementName)){
                            adConfig.getItems().add(new PartItem());
                            isConfigItem = true;
                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            adConfig = null;
        } catch (IOException e) {
            e.printStackTrace();
            adConfig = null;
        } finally {
            if (parser != null) parser.close();
        }

        return adConfig;
    }


    /**给UI对象赋值**/
    private static void setItemField(boolean isConfigItem,
                                     String elementName, String nodeValue, PartItem item) {
        // Empty text and unknown element names are ignored, and a repeated element overwrites the
        // earlier value. Every value, including navHide and isRefresh, is stored as the raw
        // string.
        if(isConfigItem && !TextUtils.isEmpty(nodeValue)){
            if("navBg".equals(elementName)){
                item.setNavBg(nodeValue);
            }else if("navHide".equals(elementName)){
                item.setNavHide(nodeValue);
            }else if("tabBg".equals(elementName)){
                item.setTabBg(nodeValue);
            }else if("tabHide".equals(elementName)){
                item.setTabHide(nodeValue);
            }else if("title".equals(elementName)){
                item.setTitle(nodeValue);
            }else if("titleColor".equals(elementName)){
                item.setTitleColor(nodeValue);
            }else if("isRefresh".equals(elementName)){
                item.setIsRefresh(nodeValue);
            }else if("leftFunction".equals(elementName)){
                item.setLeftFunction(nodeValue);
            }else if("leftImg".equals(elementName)){
                item.setLeftImg(nodeValue);
            }else if("rightFunction".equals(elementName)){
                item.setRightFunction(nodeValue);
            }else if("rightImg".equals(elementName)){
                item.setRightImg(nodeValue);
            }else if("pattern".equals(elementName)){
                item.setPattern(nodeValue);
            }
        }
    }
}
