package com.selrilin.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParserUtils {

    /**
     * Null counts as ignorable. Text nodes count too, so callers that want text must check for it
     * before calling this.
     */
    public static boolean isIgnorableNodeType(Node n) {
        boolean retVal = true;

        if (n != null) {
            retVal = n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE || n.getNodeType() == Node.COMMENT_NODE;
        }

        return retVal;
    }

    /**
     * Returns the first direct child whose node name matches exactly. Descendants are not
     * searched. Returns null when nothing matches or p is null. reqName must not be null.
     */
    public static Node getSubNode(Node p, String reqName) {
        Node retVal = null;

        if (p != null) {
            NodeList children = p.getChildNodes();

            if (children != null) {
                for (int i = 0; i < children.getLength(); ++i) {
                    Node n = children.item(i);
                    String name = n.getNodeName();
                    if (reqName.equals(name)) {
                        retVal = n;
                        break;
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * All matching direct children in document order. The list is empty when nothing matches or p
     * is null.
     */
    public static List<Node> getSubNodes(Node p, String reqName) {
        List<Node> retVal = new LinkedList<Node>();

        if (p != null) {
            NodeList children = p.getChildNodes();

            if (children != null) {
                for (int i = 0; i < children.getLength(); ++i) {
                    Node n = children.item(i);
                    String name = n.getNodeName();
                    if (reqName.equals(name)) {
                        retVal.add(n);
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * returns the string for attr for this node; attr is name
     * 
     * @param n
     *            the node to check
     * @param attr
     *            the name of the attribute
     * @return string of attribute; null otherwise
     */
    public static String getAttr(Node n, String attr) {
        String retVal = null;
        // n must not be null. Nodes without an attribute map, such as text nodes, yield null.
        NamedNodeMap nnm = n.getAttributes();

        if (nnm != null) {
            Node nn = nnm.getNamedItem(attr);

            if (nn != null) {
                retVal = nn.getNodeValue();
            }
        }

        return retVal;
    }

    /**
     * returns strings for all attributes of this node
     * 
     * @param p
     *            the node to check
     * @return map of attribute names to values; empty map if none
     */
    public static Map<String, String> getAttrs(Node p) {
        Map<String, String> retVal = new HashMap<String, String>();
        NamedNodeMap attrs = p.getAttributes();

        if (attrs != null) {
            for (int i = 0; i < attrs.getLength(); ++i) {
                Node n = attrs.item(i);

                if (n != null) {
                    retVal.put(n.getNodeName(), n.getTextContent());
                }
            }
        }

        return retVal;
    }

    /**
     * returns flattened string representation of the attributes in the form
     * <space>attr="val"<space>...
     * 
     * @param p
     *            node whose attributes are to be pulled
     * @return flattened string representation of attr and vals; empty string if
     *         none, otherwise each attribute prefixed by a space
     */
    public static String flattenAttr(Node p) {

        StringBuilder sb = new StringBuilder();
        NamedNodeMap attrs = p.getAttributes();

        if (attrs != null) {
            for (int i = 0; i < attrs.getLength(); ++i) {
                Node n = attrs.item(i);

                if (n != null) {
                    sb.append(' ');
                    sb.append(n.getNodeName()).append("=\"").append(n.getTextContent()).append('\"');
                }
            }
        }

        return sb.toString();
    }

    /**
     * return the tree representative flattened version
     * 
     * @param p
     *            node to flatten
     * @param suppress
     *            open/close tags if true
     * @return flattened version of node p
     */
    public static String flattenNode(Node p, boolean suppress) {
        StringBuilder sb = new StringBuilder();

        if (p != null) {
            NodeList children = p.getChildNodes();
            int childrenCnt = 0;

            if (children != null) {
                childrenCnt = children.getLength();
            }

            if (!suppress) {
                String attr = flattenAttr(p);

                sb.append('<').append(p.getNodeName());

                if (attr.length() > 0) {
                    sb.append(attr);
                }

                // An element with no children is written self-closing, e.g. <br/>.
                if (childrenCnt == 0) {
                    sb.append("/>");
                } else {
                    sb.append('>');
                }

            }

            // Text and CDATA contents are written as-is, and CDATA delimiters are not emitted.
            // Comments and processing instructions are dropped. Any other child is flattened with
            // its own tags.
            if (childrenCnt > 0) {
                for (int i = 0; i < children.getLength(); ++i) {
                    Node n = children.item(i);

                    if (n.getNodeType() == Node.TEXT_NODE) {
                        sb.append(n.getTextContent());
                    } else if (n.getNodeType() == Node.CDATA_SECTION_NODE) {
                        sb.append(n.getTextContent());
                    } else if (!isIgnorableNodeType(n)) {
                        String s = flattenNode(n, false);
                        if (s.length() > 0) {
                            sb.append(s);
                        }
                    }

                }


                // suppress affects only p's own tags. Children always get theirs, e.g. suppressing
                // <a><b>x</b></a> yields <b>x</b>.
                if (!suppress) {
                    sb.append("</").append(p.getNodeName()).append('>');
                }


            }

        }

        return sb.toString();
    }

    /**
     * Collects the text content of each direct child named nodeName, in document order. The list
     * is empty if p is null.
     */
    public static List<String> parseStringList(Node p, String nodeName) {
        List<String> retVal = new LinkedList<String>();

        if (p != null) {
            NodeList children = p.getChildNodes();

            if (children != null) {
                for (int i = 0; i < children.getLength(); ++i) {
                    Node n = children.item(i);
                    String name = n.getNodeName();
                    String tc = n.getTextContent();

                    if (name.equals(nodeName)) {
                        retVal.add(tc);
                    }
                }
            }
        }

        return retVal;
    }
}
