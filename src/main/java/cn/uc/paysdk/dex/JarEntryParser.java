/*
 * Reads a module manifest XML with a pull parser and keeps three things: the entry's version and
 * minimum free space, each module's jar and entry class keyed by module name in file order, and a
 * map from each listed command to the module it sits in. Call parser() before the getters. The
 * getters return the parser's own maps, so callers see and can change the parsed state.
 */
package cn.uc.paysdk.dex;

import android.util.Xml;

import cn.uc.paysdk.face.Commands;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析entry.xml:
 * <pre><code>
 * &lt;entry ver="3.7.2" space="2"&gt;
 *     &lt;module name="core" jar="paycore.jar" class="入口类"&gt;
 *         &lt;command&gt;Pay&lt;/command&gt;
 *     &lt;/module&gt;
 * &lt;/entry&gt;
 * </code></pre>
 */
public class JarEntryParser {

    /**
     * 模块的jar包和入口类
     */
    public static class DispatcherPath {
        public String entryClass;
        public String entryjar;
    }

    private String mVersion;
    private int mMinRequireSpace = 2;
    /**
     * Keeps modules in document order; a repeated module name replaces the jar and class but keeps
     * its first position.
     */
    private final LinkedHashMap<String, DispatcherPath> mModuleMap = new LinkedHashMap<String, DispatcherPath>();
    /**
     * A command listed twice keeps the module of its last occurrence.
     */
    private final HashMap<Commands, String> mMapping = new HashMap<Commands, String>();

    public void parser(String path) throws IOException, XmlPullParserException {
        InputStream in = new FileInputStream(path);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Not cleared at a module's end tag, so each command is tied to the last module opened
            // before it; commands before any module are skipped.
            String module = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("entry".equals(tag)) {
                    mVersion = parser.getAttributeValue(null, "ver");
                    String space = parser.getAttributeValue(null, "space");
                    if (space != null) {
                        // Without a space attribute the default 2 stays; a value such as "abc"
                        // throws NumberFormatException.
                        mMinRequireSpace = Integer.parseInt(space.trim());
                    }
                } else if ("module".equals(tag)) {
                    module = parser.getAttributeValue(null, "name");
                    DispatcherPath dispatcherPath = new DispatcherPath();
                    dispatcherPath.entryjar = parser.getAttributeValue(null, "jar");
                    dispatcherPath.entryClass = parser.getAttributeValue(null, "class");
                    mModuleMap.put(module, dispatcherPath);
                } else if ("command".equals(tag) && module != null) {
                    // Text is trimmed, so " Pay " maps Commands.Pay; a name that is no Commands
                    // constant makes valueOf throw IllegalArgumentException, which ends the parse.
                    mMapping.put(Commands.valueOf(parser.nextText().trim()), module);
                }
            }
        } finally {
            // Runs on every path, including a parse that throws.
            in.close();
        }
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * @return 释放模块需要的最小剩余空间(MB)
     */
    public int getMinRequireSpace() {
        return mMinRequireSpace;
    }

    public LinkedHashMap<String, DispatcherPath> getModuleMap() {
        return mModuleMap;
    }

    public HashMap<Commands, String> getMapping() {
        return mMapping;
    }
}
