package ralberen.model;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLDecoder for the gzipped session and pattern files. The file is read whole and closed, then
 * checked: it may hold only the elements, classes and methods that these files are written with,
 * so a file from someone else cannot make the decoder build other objects or call other methods.
 */
public class CheckedXMLDecoder extends XMLDecoder {

    private static final Set<String> ELEMENTS = new HashSet<String>(Arrays.asList(
        "java", "object", "void", "string", "char", "int", "double", "boolean", "null"));
    private static final Set<String> ATTRIBUTES = new HashSet<String>(Arrays.asList(
        "version", "id", "idref", "index", "code"));
    private static final Set<String> CLASSES = new HashSet<String>(Arrays.asList(
        "java.beans.XMLDecoder", "java.util.Vector",
        CubeEvent.class.getName(), GraphicsDescriptor.class.getName()));
    private static final Set<String> METHODS = new HashSet<String>(Arrays.asList(
        "add", "getField", "get", "set"));

    /**
     * Constructs a CheckedXMLDecoder
     * @param file the gzipped file to read
     * @throws Exception if the file cannot be read or holds anything else
     */
    public CheckedXMLDecoder(File file) throws Exception {
        super(check(file));
    }

    private static ByteArrayInputStream check(File file) throws Exception {
        byte[] xml;
        try (FileInputStream in = new FileInputStream(file);
             GZIPInputStream gzip = new GZIPInputStream(in)) {
            xml = gzip.readAllBytes();
        }
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler() {
            public void startElement(String uri, String localName, String qName,
                                     Attributes attributes) throws SAXException {
                boolean allowed = ELEMENTS.contains(qName);
                for (int i = 0; i < attributes.getLength(); i++) {
                    String name = attributes.getQName(i);
                    String value = attributes.getValue(i);
                    allowed &= name.equals("class") ? CLASSES.contains(value)
                             : name.equals("method") ? METHODS.contains(value)
                             : ATTRIBUTES.contains(name);
                }
                if (!allowed) throw new SAXException("not allowed in this file: <" + qName + ">");
            }
        });
        return new ByteArrayInputStream(xml);
    }
}
