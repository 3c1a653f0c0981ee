// Stand-in for the Java Plug-in's LiveConnect JSException: what a JavaScript call threw.
package netscape.javascript;

public class JSException extends RuntimeException
{
	public JSException(String message)
	{
		super(message);
	}
}
