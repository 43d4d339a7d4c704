package com.fennovel.app.common;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a language file in Android's string resource format,
 * &lt;resources&gt;&lt;string name="key"&gt;value&lt;/string&gt;...&lt;/resources&gt;, into a key -&gt; text map.
 */
public class XmlUtils {

    /** Returns null when the file cannot be read or is not such a file. */
    public static Map<String, String> xmlToMap(File pFile) {
        try {
            return xmlToMap(new FileInputStream(pFile));
        } catch (IOException e) {
            LogUtil.e(e.toString());
            return null;
        }
    }

    /** Reads and closes the stream; returns null when it is not such a file. */
    public static Map<String, String> xmlToMap(InputStream pIn) {
        Map<String, String> vMap = new HashMap<String, String>();
        try {
            XmlPullParser vParser = Xml.newPullParser();
            vParser.setInput(pIn, "UTF-8");
            int vEvent;
            while ((vEvent = vParser.next()) != XmlPullParser.END_DOCUMENT) {
                if (vEvent == XmlPullParser.START_TAG && "string".equals(vParser.getName())) {
                    String vKey = vParser.getAttributeValue(null, "name");
                    String vText = readText(vParser);
                    if (vKey != null) {
                        vMap.put(vKey, unescape(vText));
                    }
                }
            }
            return vMap;
        } catch (XmlPullParserException | IOException e) {
            LogUtil.e(e.toString());
            return null;
        } finally {
            try {
                pIn.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The text of the element the parser is on, markup inside it (e.g. &lt;b&gt;) left out. */
    private static String readText(XmlPullParser pParser) throws XmlPullParserException, IOException {
        StringBuilder vSB = new StringBuilder();
        int vDepth = 1;
        while (vDepth > 0) {
            int vEvent = pParser.next();
            if (vEvent == XmlPullParser.START_TAG) {
                vDepth++;
            } else if (vEvent == XmlPullParser.END_TAG) {
                vDepth--;
            } else if (vEvent == XmlPullParser.TEXT) {
                vSB.append(pParser.getText());
            } else if (vEvent == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return vSB.toString();
    }

    /** Android's string escapes: \n, \t, \', \", \\, \@ and \?; enclosing double quotes are dropped. */
    private static String unescape(String pText) {
        String vText = pText;
        if (vText.length() >= 2 && vText.startsWith("\"") && vText.endsWith("\"")) {
            vText = vText.substring(1, vText.length() - 1);
        }
        StringBuilder vSB = new StringBuilder();
        for (int i = 0; i < vText.length(); i++) {
            char c = vText.charAt(i);
            if (c == '\\' && i + 1 < vText.length()) {
                char n = vText.charAt(++i);
                vSB.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
            } else {
                vSB.append(c);
            }
        }
        return vSB.toString();
    }
}
