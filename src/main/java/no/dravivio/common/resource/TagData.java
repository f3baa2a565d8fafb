package no.dravivio.common.resource;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.Env;

/**
 * The data of one configuration tag: its name, attributes and child tags, and the builder
 * that turns it into an object.
 */
public class TagData {
    private static int count = 0;

    private String tag;
    private Env attributes = new Env();
    private ArrayList<TagData> children;
    private String generatedId;
    ResourceBuilder builder;

    public TagData() {
        synchronized (TagData.class) {
            // Under the class lock so ids stay unique across threads; they follow creation order,
            // e.g. the twelfth TagData gets "#12".
            generatedId = "#" + (++count);
        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Env getAttributes() {
        return attributes;
    }

    public void setAttributes(Env attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns the id attribute, or an id made for a tag without one.
     */
    public String getId() {
        String id = attributes != null ? attributes.getString("id") : null;
        // An id-less "menu" tag thus gets an id like "menu#12", as does one with null attributes.
        return id != null ? id : tag + generatedId;
    }

    /**
     * Returns the child tags, or null for a tag without children.
     */
    public ArrayList<TagData> getChildren() {
        // The live list, not a copy.
        return children;
    }

    public void addChild(TagData child) {
        if (children == null) {
            children = new ArrayList<TagData>();
        }
        children.add(child);
    }

    /**
     * Returns the first child with the given tag name, or null.
     */
    public TagData getChildByTag(String tag) {
        if (children == null) {
            return null;
        }
        for (Iterator<TagData> i = children.iterator(); i.hasNext();) {
            TagData child = i.next();
            // tag must not be null; the first child with that name wins.
            if (tag.equals(child.getTag())) {
                return child;
            }
        }
        return null;
    }
}
