// Stand-in for a web browser with the Java Plug-in and the page that holds navfav: it plays the
// host's part only. Settings: -Dnavfav.browser=IE|NS6|NS4 (NS6) and -Dnavfav.cookies=FILE.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * The page's JavaScript window, and the applet's stub and context.
 */
public class Browser extends JSObject implements AppletStub,AppletContext
{
	final String type;
	final File cookieFile;
	// Each cookie as value.NAME and path.NAME
	final Properties cookies=new Properties();
	final Frame frame=new Frame("navfav");
	// The opener window: the page the user is browsing
	final TextField title=new TextField(10);
	final TextField address=new TextField(10);
	final navfav applet=new navfav();
	boolean active;

	public static void main(String[] args) throws IOException
	{
		new Browser(System.getProperty("navfav.browser","NS6"),
			new File(System.getProperty("navfav.cookies","navfav-cookies.properties")));
	}

	/**
	 * Opens the page: <applet code="navfav" width="250" height="400">.
	 */
	public Browser(String type,File cookieFile) throws IOException
	{
		this.type=type;
		this.cookieFile=cookieFile;
		if(cookieFile.exists())
		{
			InputStream in=new FileInputStream(cookieFile);
			cookies.load(in);
			in.close();
		}
		applet.setStub(this);
		applet.setSize(250,400);
		applet.setPreferredSize(new Dimension(250,400));
		applet.init();
		applet.start();
		active=true;
		Panel opener=new Panel(new GridLayout(2,1));
		opener.add(field("Title",title));
		opener.add(field("Address",address));
		frame.add(opener,BorderLayout.NORTH);
		frame.add(applet,BorderLayout.CENTER);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				active=false;
				applet.stop();
				applet.destroy();
				frame.dispose();
			}

			// Minimising stands for leaving the page, restoring for coming back to it
			public void windowIconified(WindowEvent e)
			{
				active=false;
				applet.stop();
			}

			public void windowDeiconified(WindowEvent e)
			{
				applet.start();
				active=true;
				frame.validate();
			}
		});
		frame.pack();
		frame.setVisible(true);
	}

	static Panel field(String label,TextField field)
	{
		Panel row=new Panel(new BorderLayout());
		row.add(new Label(label),BorderLayout.WEST);
		row.add(field,BorderLayout.CENTER);
		return row;
	}

	// The window's members and functions, as LiveConnect hands them to the applet

	public Object getMember(String name)
	{
		if(name.equals("isIE"))
			return new Double(type.equals("IE")?1:0);
		if(name.equals("isNS6"))
			return new Double(type.equals("NS6")?1:0);
		if(name.equals("opener"))
			return new Opener(false);
		throw new JSException("window." + name + " is undefined");
	}

	public Object call(String name,Object[] args)
	{
		if(name.equals("loadUrl"))
		{
			address.setText((String)args[0]);
			title.setText((String)args[0]);
			System.out.println("loadUrl " + args[0]);
			return null;
		}
		if(name.equals("getCookie"))
			return cookies.getProperty("value." + args[0]);
		if(name.equals("setCookie"))
		{
			cookies.setProperty("value." + args[0],(String)args[1]);
			cookies.setProperty("path." + args[0],(String)args[2]);
			try
			{
				OutputStream out=new FileOutputStream(cookieFile);
				cookies.store(out,"navfav cookies");
				out.close();
			}
			catch(IOException e)
			{
				throw new JSException("Cookies not saved: " + e);
			}
			return null;
		}
		throw new JSException(name + " is not a function");
	}

	/**
	 * The opener window, or its document, which answers title and URL from the fields.
	 */
	class Opener extends JSObject
	{
		final boolean document;

		Opener(boolean document)
		{
			this.document=document;
		}

		public Object getMember(String name)
		{
			if(!document && name.equals("document"))
				return new Opener(true);
			if(document && name.equals("title"))
				return title.getText();
			if(document && name.equals("URL"))
				return address.getText();
			throw new JSException(name + " is undefined");
		}

		public Object call(String name,Object[] args)
		{
			throw new JSException(name + " is not a function");
		}
	}

	// AppletStub

	public boolean isActive()
	{
		return active;
	}

	public URL getDocumentBase()
	{
		// A browser gives the page's URL; this stub gives the code base.
		return getCodeBase();
	}

	/**
	 * The folder that holds navfav.class and its icons.
	 */
	public URL getCodeBase()
	{
		try
		{
			return new URL(navfav.class.getResource("navfav.class"),".");
		}
		catch(MalformedURLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getParameter(String name)
	{
		return null;
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width,int height)
	{
	}

	// AppletContext

	public AudioClip getAudioClip(URL url)
	{
		// A browser would return a playable clip; this stub gives null.
		return null;
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name)
	{
		return null;
	}

	public Enumeration<Applet> getApplets()
	{
		return Collections.enumeration(Collections.<Applet>singletonList(applet));
	}

	public void showDocument(URL url)
	{
		showDocument(url,"_self");
	}

	/**
	 * Nothing can be fetched here: prints what the applet asked to open, and where.
	 */
	public void showDocument(URL url,String target)
	{
		// A browser would open the page; this stub only prints it.
		System.out.println("showDocument " + url + " in " + target);
	}

	public void showStatus(String status)
	{
		// Printed to standard output, not shown in a status bar.
		System.out.println(status);
	}

	public void setStream(String key,InputStream stream)
	{
	}

	public InputStream getStream(String key)
	{
		return null;
	}

	public Iterator<String> getStreamKeys()
	{
		return null;
	}
}
