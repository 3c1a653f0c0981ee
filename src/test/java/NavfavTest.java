/*
 * Tests the navfav applet by hosting it in a Browser, which reads and writes cookies in a
 * temporary Properties file and stands in for the page's JavaScript window. Every test calls start
 * first, which writes the cookie file and calls restart; restart builds the Browser, which inits
 * and starts the applet and shows its frame. The helpers then send AWT events on the event thread
 * through onEdt and read back the applet's items, status bar, menu and the cookie file. The shared
 * fields cookies, browser and app are replaced on each restart, and dispose closes the frame after
 * each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives navfav through the stand-in browser as a user would, on the event thread.
 */
public class NavfavTest
{
	// Rows: link A, open folder F holding b and closed folder G, which holds hidden c; link D
	static final String SAVED="0*A*http://a/*1*0*F*null*7*1*b*http://b/*1*1*G*null*3*2*c*http://c/*0*";
	/**
	 * The rows() form of SAVED plus a top-level link D, which tests add from another cookie or
	 * string; tests that load SAVED alone drop " 0D".
	 */
	static final String ROWS="0A 0F+ 1b 1G- 2c~ 0D";

	/**
	 * Gives each test a fresh folder, so no cookie file carries over between tests.
	 */
	@Rule
	public TemporaryFolder folder=new TemporaryFolder();
	File cookies;
	Browser browser;
	navfav app;

	/**
	 * Unlike Runnable, a Step may throw checked exceptions, which onEdt passes back to the test.
	 */
	interface Step
	{
		void run() throws Exception;
	}

	/**
	 * Runs the step on the AWT event thread and waits. A checked exception is wrapped in
	 * RuntimeException inside the lambda, and invokeAndWait wraps that again; the rethrown cause
	 * is what the lambda threw.
	 */
	static void onEdt(Step step) throws Exception
	{
		try
		{
			EventQueue.invokeAndWait(() ->
			{
				try
				{
					step.run();
				}
				catch(Exception e)
				{
					throw new RuntimeException(e);
				}
			});
		}
		catch(InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Starts the browser on a cookie file holding the given cookie names and values.
	 */
	void start(String type,String... saved) throws Exception
	{
		// Each name and value pair is stored as value.NAME, the key the Browser's getCookie reads;
		// with no pairs the file holds no cookies.
		cookies=folder.newFile();
		Properties jar=new Properties();
		for(int i=0;i<saved.length;i+=2)
			jar.setProperty("value." + saved[i],saved[i + 1]);
		OutputStream out=new FileOutputStream(cookies);
		jar.store(out,null);
		out.close();
		restart(type);
	}

	void restart(String type) throws Exception
	{
		// The Browser constructor inits and starts the applet and shows the frame, so it runs on
		// the event thread; browser is set once invokeAndWait returns.
		onEdt(() -> browser=new Browser(type,cookies));
		app=browser.applet;
	}

	void close() throws Exception
	{
		// The Browser's window listener then stops and destroys the applet and disposes the frame,
		// as if the user had closed the window.
		onEdt(() -> browser.frame.dispatchEvent(new WindowEvent(browser.frame,WindowEvent.WINDOW_CLOSING)));
	}

	@After
	public void dispose() throws Exception
	{
		if(browser!=null)
			onEdt(() -> browser.frame.dispose());
	}

	Properties saved() throws Exception
	{
		Properties jar=new Properties();
		InputStream in=new FileInputStream(cookies);
		jar.load(in);
		in.close();
		return jar;
	}

	// Every item as level, name, + or - for an open or closed folder, ~ when hidden
	String rows()
	{
		// Each item is written as a space and its code, for example a closed hidden folder G at
		// level 1 as " 1G-~"; trim drops the leading space, and an empty list gives "".
		StringBuilder s=new StringBuilder();
		for(Object o:app.itemsVec)
		{
			navfav.Item item=(navfav.Item)o;
			s.append(" ").append(item.level).append(item.name);
			if(item.isFolder)
				s.append(item.folderOpen?"+":"-");
			if(!item.show)
				s.append("~");
		}
		return s.toString().trim();
	}

	String status()
	{
		return app.msgBar.barMsg;
	}

	void press(String label) throws Exception
	{
		// Only the applet's direct children are searched, and if no label matches, nothing is
		// pressed.
		for(Component c:app.getComponents())
			if(c instanceof Button && ((Button)c).getLabel().equals(label))
				onEdt(() -> c.dispatchEvent(new ActionEvent(c,ActionEvent.ACTION_PERFORMED,label)));
	}

	void mouse(int id,int row) throws Exception
	{
		Component menu=app.navMenu.menu;
		// Aims at the middle of a visible row: with itemHt 20, row 2 gives y=50; rows count
		// visible items only.
		int y=row*app.navMenu.itemHt + app.navMenu.itemHt/2;
		onEdt(() -> menu.dispatchEvent(new MouseEvent(menu,id,0,InputEvent.BUTTON1_DOWN_MASK,5,y,1,false,MouseEvent.BUTTON1)));
	}

	void drag(int from,int to) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED,from);
		mouse(MouseEvent.MOUSE_RELEASED,to);
	}

	void click(int row) throws Exception
	{
		drag(row,row);
	}

	void escape() throws Exception
	{
		Component menu=app.navMenu.menu;
		// Escape cancels a pending Rename or Remove and resets the status message.
		onEdt(() -> menu.dispatchEvent(new KeyEvent(menu,KeyEvent.KEY_PRESSED,0,0,KeyEvent.VK_ESCAPE,(char)27)));
	}

	void enter(String text) throws Exception
	{
		onEdt(() ->
		{
			// Sets the text, then fires the action the field gets when Enter is pressed.
			app.txtField.setText(text);
			app.txtField.dispatchEvent(new ActionEvent(app.txtField,ActionEvent.ACTION_PERFORMED,text));
		});
	}

	@Test
	public void startShowsSavedFavourites() throws Exception
	{
		// A second cookie is read too; fields fewer than four at the end are ignored
		start("NS6","navsurf0",SAVED,"navsurf1","0*D*http://d/*1*0*X");
		assertEquals(ROWS,rows());
		// Six items, but c is inside closed G, so five are visible.
		assertEquals(5,app.navMenu.visibleItems.size());
		assertEquals("Click or Drag and Drop",status());
	}

	@Test
	public void addLinkAndFolder() throws Exception
	{
		start("NS6");
		onEdt(() ->
		{
			browser.title.setText("Page");
			browser.address.setText("http://p/");
		});
		press("Add Link");
		press("Add Folder");
		// The link takes the opener's title, and the new folder starts closed.
		assertEquals("0Page 0New Folder-",rows());
		assertEquals("http://p/",((navfav.Item)app.itemsVec.elementAt(0)).url);
		assertEquals(2,app.navMenu.visibleItems.size());
		// A panel with no opener window has no page to add
		close();
		// The list stays empty because nothing was saved before closing, so the reopened browser
		// reads the same empty cookie file.
		onEdt(() -> browser=new Browser("NS6",cookies)
		{
			public Object getMember(String name)
			{
				return name.equals("opener")?null:super.getMember(name);
			}
		});
		app=browser.applet;
		press("Add Link");
		assertEquals("",rows());
	}

	@Test
	public void clickOpensAndClosesFolders() throws Exception
	{
		start("NS6","navsurf0",SAVED);
		// Row 3 is G; opening it shows c.
		click(3);
		assertEquals("0A 0F+ 1b 1G+ 2c",rows());
		click(1);
		// Closing F hides its whole subtree and also closes G, so reopening F leaves c hidden.
		assertEquals("0A 0F- 1b~ 1G-~ 2c~",rows());
		click(1);
		assertEquals("0A 0F+ 1b 1G- 2c~",rows());
	}

	@Test
	public void clickFollowsLink() throws Exception
	{
		start("NS6","navsurf0",SAVED);
		// Following a link calls loadUrl, which copies the address into the Browser's fields.
		click(2);
		assertEquals("http://b/",browser.address.getText());
	}

	@Test
	public void rename() throws Exception
	{
		start("NS6","navsurf0",SAVED + "0*D*http://d/*1*");
		press("Rename");
		assertEquals("Select Item to Rename or <ESC>",status());
		click(0);
		assertEquals("A",app.txtField.getSelectedText());
		enter("Alpha");
		assertEquals("Click or Drag and Drop",status());
		// An empty name keeps the old one
		press("Rename");
		// Row 4 is D, since hidden c is skipped: A F b G D.
		click(4);
		enter("");
		// Leaving the field commits as Enter does
		press("Rename");
		click(2);
		onEdt(() ->
		{
			app.txtField.setText("beta");
			app.txtField.getFocusListeners()[0].focusLost(new FocusEvent(app.txtField,FocusEvent.FOCUS_LOST));
		});
		press("Rename");
		escape();
		assertEquals("Click or Drag and Drop",status());
		click(0);
		assertEquals("0Alpha 0F+ 1beta 1G- 2c~ 0D",rows());
		assertFalse(app.txtField.isEditable());
	}

	@Test
	public void removeTakesSubtree() throws Exception
	{
		start("NS6","navsurf0",SAVED + "0*D*http://d/*1*");
		press("Remove");
		assertEquals("Select Item to Delete or <ESC>",status());
		click(1);
		assertEquals("0A 0D",rows());
		press("Remove");
		escape();
		assertEquals("Click or Drag and Drop",status());
		// With Remove cancelled, clicking row 0 follows A instead of deleting it.
		click(0);
		assertEquals("0A 0D",rows());
	}

	@Test
	public void dragAndDrop() throws Exception
	{
		start("NS6","navsurf0",SAVED + "0*D*http://d/*1*");
		// Up: before the target
		drag(4,0);
		assertEquals("0D 0A 0F+ 1b 1G- 2c~",rows());
		// Down onto an open folder: inside it, after its subtree
		drag(0,2);
		assertEquals("0A 0F+ 1b 1G- 2c~ 1D",rows());
		// Down onto a closed folder: after its subtree, at its level
		drag(0,3);
		assertEquals("0F+ 1b 1G- 2c~ 1A 1D",rows());
		// Below the last row: to the end at top level
		drag(1,20);
		assertEquals("0F+ 1G- 2c~ 1A 1D 0b",rows());
		// Into its own subtree: nothing changes
		drag(0,2);
		assertEquals("0F+ 1G- 2c~ 1A 1D 0b",rows());
	}

	@Test
	public void saveSplitsCookiesAndStartRestoresThem() throws Exception
	{
		// A link without a title, and enough rows to fill more than one cookie
		StringBuilder many=new StringBuilder(SAVED + "0**http://untitled/*1*");
		// Each of the 40 titles is over 70 characters, so the list needs more than one cookie.
		for(int i=0;i<40;i++)
			many.append("0*Link number " + i + " with a long title to fill the cookie up quickly*http://l/" + i + "*1*");
		start("NS6","navsurf0",many.toString());
		String before=rows();
		press("Save");
		Properties jar=saved();
		String path=browser.getCodeBase().getPath();
		assertEquals("1.1",jar.getProperty("value.nite_version"));
		assertEquals(path,jar.getProperty("path.navsurf0"));
		// The second cookie's path is the code base path without its trailing slash.
		assertEquals(path.substring(0,path.length() - 1),jar.getProperty("path.navsurf1"));
		String first=jar.getProperty("value.navsurf0");
		assertTrue(first.length()>=2800);
		assertTrue(first.startsWith(SAVED));
		// Only the joined values must equal what was loaded, so the untitled link comes back as
		// "0**".
		assertEquals(many.toString(),first + jar.getProperty("value.navsurf1"));
		close();
		restart("NS6");
		assertEquals(before,rows());
		// A * in a title or address, and a shorter list than the last save needed
		onEdt(() ->
		{
			browser.title.setText("Stars * 100%");
			browser.address.setText("http://s/?q=*");
		});
		press("Add Link");
		// Row 5 is always the next numbered link after A F b G and the untitled link, so 40
		// removals leave only the untitled link and the new one.
		for(int i=0;i<40;i++)
		{
			press("Remove");
			click(5);
		}
		press("Save");
		close();
		restart("NS6");
		// After this save, a restart must read back only the shorter list, even though the earlier
		// save left a second cookie.
		assertEquals(ROWS.replace(" 0D"," 0 0Stars * 100%"),rows());
		assertEquals("http://s/?q=*",((navfav.Item)app.itemsVec.lastElement()).url);
	}

	@Test
	public void cookiePathFollowsBrowserAndCodeBase() throws Exception
	{
		start("IE");
		press("Save");
		// For IE the path keeps its leading slash and uses backslashes in the rest.
		assertEquals("/" + browser.getCodeBase().getPath().substring(1).replace('/','\\'),saved().getProperty("path.navsurf0"));
		close();
		onEdt(() -> browser=new Browser("NS6",cookies)
		{
			public URL getCodeBase()
			{
				try
				{
					return new URL("http://localhost:1/fav/");
				}
				catch(Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
		app=browser.applet;
		press("Save");
		// An http code base path is stored as is under NS6.
		assertEquals("/fav/",saved().getProperty("path.navsurf0"));
	}

	@Test
	public void vendorOpensNewWindow() throws Exception
	{
		start("NS6");
		PrintStream out=System.out;
		ByteArrayOutputStream printed=new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed,true));
		try
		{
			press("Vendor");
		}
		finally
		{
			// Restored in finally, so later output goes to the real console even if the press
			// fails.
			System.setOut(out);
		}
		// The Browser's showDocument prints the URL and target, here a new window.
		assertTrue(printed.toString().contains("nite.asp in _blank"));
	}

	@Test
	public void leavingReturningAndClosing() throws Exception
	{
		start("NS6","navsurf0",SAVED);
		int components=app.getComponentCount();
		// Iconifying stops the applet, which drops its items; deiconifying starts it again from
		// the cookies.
		onEdt(() -> browser.frame.dispatchEvent(new WindowEvent(browser.frame,WindowEvent.WINDOW_ICONIFIED)));
		assertEquals(null,app.itemsVec);
		onEdt(() -> browser.frame.dispatchEvent(new WindowEvent(browser.frame,WindowEvent.WINDOW_DEICONIFIED)));
		// Restarting must not add the buttons a second time.
		assertEquals(components,app.getComponentCount());
		assertEquals(ROWS.replace(" 0D",""),rows());
		close();
		assertEquals(null,app.itemsVec);
		assertFalse(browser.isActive());
		assertFalse(browser.frame.isDisplayable());
	}

	@Test
	public void fullPaintClearsWholeCanvas() throws Exception
	{
		StringBuilder many=new StringBuilder();
		for(int i=0;i<80;i++)
			many.append("0*Row " + i + "*http://r/*1*");
		start("NS6","navsurf0",many.toString());
		navfav.ScrollMenu.Menu menu=app.navMenu.menu;
		// Eighty rows make the menu taller than 1000 pixels.
		assertTrue(menu.getSize().height>1000);
		BufferedImage image=new BufferedImage(menu.getSize().width,menu.getSize().height,BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g=image.createGraphics();
		// Red marks every pixel the paint does not reach.
		g.setColor(Color.red);
		g.fillRect(0,0,image.getWidth(),image.getHeight());
		onEdt(() ->
		{
			app.navMenu.paintCommand=0;
			menu.paint(g);
		});
		// A pixel near the bottom must have been painted over, so the clear must cover the whole
		// canvas and not just its top part.
		assertTrue(image.getRGB(5,image.getHeight() - 5)!=Color.red.getRGB());
	}
}
