/*
 * Checks that plugin.xml, read from the working directory, wires the plugin into an Android app.
 * The first platform element must be android, and its feature must route the service name to the
 * plugin class. The source-file entries must match the .java files under src/main/java one for
 * one. The tone resource must exist and land in the app's assets, and the required library,
 * framework and permissions must be declared. The attributes helper turns repeated child elements
 * into one sorted set of a single attribute.
 */
package com.sybevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

/** What `cordova plugin add` takes from plugin.xml into an Android app. */
public class PluginXmlTest {

    /**
     * Searches all descendants with the tag, not only direct children. Duplicate values collapse,
     * and an element without the attribute adds an empty string, because DOM getAttribute returns
     * "" when it is absent.
     */
    private static Set<String> attributes(Element parent, String tag, String attribute) {
        Set<String> values = new TreeSet<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            values.add(((Element) nodes.item(i)).getAttribute(attribute));
        }
        return values;
    }

    @Test
    public void pluginXmlInstallsTheFeatureSourcesToneLibrariesAndPermissions() throws Exception {
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"));
        Element android = (Element) xml.getElementsByTagName("platform").item(0);
        assertEquals("android", android.getAttribute("name"));
        Element feature = (Element) android.getElementsByTagName("feature").item(0);
        assertEquals(WindMeterHost.SERVICE, feature.getAttribute("name"));
        // Set equality passes only if every param under the feature carries the plugin class name
        // as its value.
        assertEquals(Set.of(WindMeterSDKPlugin.class.getName()), attributes(feature, "param", "value"));

        Set<String> sources = new HashSet<>();
        NodeList nodes = android.getElementsByTagName("source-file");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element source = (Element) nodes.item(i);
            String src = source.getAttribute("src");
            // The target folder must be "app/" plus the folder part of src, so
            // src/main/java/com/sybevan/X.java needs target-dir app/src/main/java/com/sybevan.
            assertEquals("app/" + src.substring(0, src.lastIndexOf('/')), source.getAttribute("target-dir"));
            sources.add(src);
        }
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            // Both sides are sets of path strings. Any .java file without a source-file entry, or
            // any entry naming no such file, fails the test.
            assertEquals(files.filter(f -> f.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toSet()), sources);
        }

        Element tone = (Element) android.getElementsByTagName("resource-file").item(0);
        // The src path is resolved against the working directory, so the test must run from the
        // plugin root.
        assertTrue(new File(tone.getAttribute("src")).isFile());
        assertEquals("assets/m16k60s.wav", tone.getAttribute("target"));

        // containsAll allows other frameworks and extra permissions, while uses-library must be
        // exactly the one legacy HTTP library.
        assertTrue(attributes(android, "framework", "src").contains("com.google.code.gson:gson:2.10.1"));
        assertEquals(Set.of("org.apache.http.legacy"), attributes(android, "uses-library", "android:name"));
        assertTrue(attributes(android, "uses-permission", "android:name").containsAll(List.of(
                "android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.MODIFY_AUDIO_SETTINGS",
                "android.permission.INTERNET")));
    }
}
