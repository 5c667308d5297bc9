package unnamed;

public class Node
{


	public int type;


	public int index;


	Lifecycle owner;


	Node parent = null;


	Node next = null;

	protected long timestamp;

	protected boolean dirty = false;

	public Node(int type)
	{
		this.type = type;
	}


	public final boolean hasNext()
	{
		if (next != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
