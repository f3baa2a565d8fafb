/*
 * Tree node that wraps an IConfigNode so it can sit in a Swing tree, forwarding each IConfigNode
 * and parameter call to the target, and turns its subtree into a TagData tree for serialization.
 * The target is set at construction and can be swapped; with a null target the forwarding calls
 * throw.
 */
package no.dravivio.client.gui.configuration;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import no.dravivio.common.Env;
import no.dravivio.common.resource.TagData;

public class NodeProxy extends DefaultMutableTreeNode  implements IConfigNode{
	IConfigNode target;
	
	public NodeProxy(IConfigNode target){
		super();
		this.target = target;
	}
	
    /**
     * Wraps the child in a new proxy, appends it as the last child and returns that proxy, so
     * callers can add grandchildren to it.
     */
    public NodeProxy add(IConfigNode child){
		NodeProxy newChild = new NodeProxy(child);
		super.add(newChild);
		return newChild;
	}

	public Icon getIcon(boolean expanded){
		return target.getIcon(expanded);
	}
	
	public String getName(){
		return target.getName();
	}
	
	public void applyChange(){
		target.applyChange();
	}
	
	public Class[] getChildrenTypes(){
		return target.getChildrenTypes();
	}
	
	/**
	 * The result nests as root element, then this node's element, then its descendants.
	 */
	public TagData getTagData(String rootName, Env attributes){
	        TagData rootdata = new TagData();
	        rootdata.setTag(rootName);
	        rootdata.setAttributes(attributes);
	        convertNodeToData(this, rootdata);
	        return rootdata;
	    }

	    /**
	     * Depth first in child order, each node becomes an element with its target's tag and the
	     * Env from getParams(null), then its children are converted beneath it; every child must
	     * be a NodeProxy or the cast fails.
	     */
	    public void convertNodeToData(NodeProxy node, TagData parent){
	    	
	        TagData nodeData = new TagData();
	        nodeData.setTag(node.getTarget().getTag());
	        nodeData.setAttributes(node.getTarget().getParams(null));
	        parent.addChild(nodeData);
	        int children =node.getChildCount(); 
	        System.out.println("children: " + children);
	        for(int i = 0; i < children; i++) {
	            convertNodeToData((NodeProxy)node.getChildAt(i), nodeData);
	        }     
	    }

	public IConfigNode getTarget() {
		return target;
	}

	public void setTarget(IConfigNode target) {
		this.target = target;
	}

	public Env getParams(Env env){
		return target.getParams(env);
	}
    public void setParams(Env env){
    	target.setParams(env);
	}
	public String getTag(){
		return target.getTag();
	}
}
