// Stand-in for the Java Plug-in's LiveConnect JSObject: a JavaScript object of the applet's page.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject
{
	/**
	 * The window of the page that holds the applet: the stand-in browser hands it in as the
	 * applet's context.
	 */
	public static JSObject getWindow(Applet applet)
	{
		// Unlike the plug-in, the window is the applet's context itself.
		Object window=applet.getAppletContext();
		if(window instanceof JSObject)
			return (JSObject)window;
		throw new JSException("No JavaScript window for this applet");
	}

	public abstract Object call(String name,Object[] args);

	public abstract Object getMember(String name);
}
