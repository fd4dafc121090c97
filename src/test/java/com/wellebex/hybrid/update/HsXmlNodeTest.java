/*
 * Checks that HsXmlNode.parserFile groups the file elements of an update list by section. When
 * check and uncheck sections exist they become the keys; otherwise the files sit under "file".
 * Either way, document order is kept.
 */
package com.wellebex.hybrid.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.HashMap;

public class HsXmlNodeTest {

    /**
     * The returned nodes are expected to be elements, so their name attribute can be read.
     */
    private static String name(Node node) {
        return ((Element) node).getAttribute("name");
    }

    @Test
    public void checkAndUncheckFilesAreCollected() throws Exception {
        String xml = "<update><check><file name=\"a.js\"/><file name=\"b.css\"/></check>"
                + "<uncheck><file name=\"c.png\"/></uncheck></update>";
        HashMap<String, ArrayList<Node>> nodes = new HsXmlNode().parserFile(xml.getBytes("UTF-8"));
        assertEquals(2, nodes.get("check").size());
        assertEquals("b.css", name(nodes.get("check").get(1)));
        assertEquals("c.png", name(nodes.get("uncheck").get(0)));
        // When sections exist, their files are not also collected under a "file" key.
        assertFalse(nodes.containsKey("file"));
    }

    @Test
    public void plainFileListWhenNoCheckSections() throws Exception {
        String xml = "<update><file name=\"index.html\"/><file name=\"app.js\"/></update>";
        HashMap<String, ArrayList<Node>> nodes = new HsXmlNode().parserFile(xml.getBytes("UTF-8"));
        assertEquals(2, nodes.get("file").size());
        assertEquals("app.js", name(nodes.get("file").get(1)));
    }
}
