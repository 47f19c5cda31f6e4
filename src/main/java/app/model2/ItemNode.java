package app.model2;

/** A document line that sits in a tree of lines: its parent line is another node of the same document. */
public abstract class ItemNode extends DrataNoItem {

	protected ItemNode getParentNode() {
		return (ItemNode) super.getParent();
	}

	protected void setParentNode(ItemNode parent) {
		setParent(parent);
	}
}
