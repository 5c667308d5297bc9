/*
 * Doubly linked node carrying an id, a delay, an owner and scheduling state; hasNext reports
 * whether a following node is linked.
 */
package unnamed;

public class Node
{


	public int id;


	public int delayMs;


	Lifecycle owner;


	Node prev = null;


	Node next = null;

	protected long dueTime;

	protected boolean scheduled = false;

	public Node(int id)
	{
		this.id = id;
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
