/*
 * Keeps a bookmark tree as one flat Vector of Item entries in display order, where each item's
 * level is its depth and the deeper items that follow a folder are its contents. start reads that
 * list back from numbered cookies and then builds a scrolling canvas menu, a text field, buttons
 * and a status bar. Button clicks go through actionPerformed to ScrollMenu methods that set an
 * interaction mode, and the Menu canvas's mouse handlers act on that mode to open, move, rename or
 * delete items. Every edit rebuilds the list of visible rows with redraw. All page access,
 * including cookies, goes through JSObject calls to functions and members of the browser window.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class navfav extends Applet implements ActionListener,FocusListener
{

	/**
	 * One entry of the flat list; show says whether it currently occupies a row, which is true
	 * only when every enclosing folder is open.
	 */
	class Item
	{
		String name;
		String url;
		int level;
		boolean show;
		boolean isFolder;
		boolean folderOpen;

		public Item(String name,int level)
		{
			this.name=name;
			this.level=level;
		}

		public Item(int level,String name,String url)
		{
			this.name=name;
			this.level=level;
			this.url=url;
		}

		/**
		 * The flag bits match writeToCookie: 1 shown, 2 folder, 4 open, so flags 7 give a shown
		 * open folder and 1 a shown link.
		 */
		public Item(int level,String name,String url,int flags)
		{
			this.name=name;
			this.level=level;
			this.url=url;
			folderOpen=(flags & 4)!=0;
			isFolder=(flags & 2)!=0;
			show=(flags & 1)!=0;
		}
	}

	/**
	 * Its width comes from appWd, so start must set appWd before constructing it.
	 */
	static class StatusBar extends Canvas
	{
		int bar_wd;
		int bar_ht;
		String barMsg;
		final navfav app;

		public StatusBar(navfav owner)
		{
			super();
			app=owner;
			bar_wd=app.appWd-10;
			bar_ht=20;
			barMsg="";
			setSize(bar_wd,bar_ht);
		}

		public void paint(Graphics g)
		{
			g.setColor(app.bgClr);
			g.draw3DRect(0,0,bar_wd,bar_ht,false);
			g.fillRect(1,1,bar_wd-2,bar_ht-2);
			g.setColor(app.txtClr);
			// The baseline sits at 70% of the bar height, which is 14 px for the 20 px bar.
			g.drawString(barMsg,10,(bar_ht*7)/10);
			// White lines along the bottom and right edges finish the sunken frame.
			g.setColor(Color.white);
			g.drawLine(1,bar_ht-1,bar_wd-1,bar_ht-1);
			g.drawLine(bar_wd-1,1,bar_wd-1,bar_ht-1);
		}

		public void setMsg(String msg)
		{
			barMsg=msg;
			repaint();
		}
	}

	/**
	 * Holds the metrics, mode and row state that the inner Menu reads and writes. interactMode is
	 * 0 for click or drag, 1 for choosing an item to rename, 2 while the name is edited in the
	 * text field, and 3 for choosing an item to delete.
	 */
	static class ScrollMenu extends ScrollPane
	{

		/**
		 * Row numbers held in currentItem, prevItem, itemDown and itemUp are positions in
		 * visibleItems, not indexes into itemsVec.
		 */
		static class Menu extends Canvas
		{
			final ScrollMenu scroll;

			/**
			 * While the mouse stays on the same row nothing repaints; a new row repaints only the
			 * two changed rows, unless the last full paint has not finished yet.
			 */
			public boolean mouseMove(Event event,int x,int y)
			{
				if(scroll.interactMode==2)
					return true;
				scroll.currentItem=selectedItem(x,y);
				if(scroll.prevItem!=scroll.currentItem)
				{
					if(!scroll.redrawComplete)
						scroll.paintCommand=0;
					else
						scroll.paintCommand=1;
					repaint();
				}
				return true;
			}

			/**
			 * Lists the itemsVec indexes of shown items and finds the widest row, measured as text
			 * width plus left pad, indent, icon and text pad. The canvas gets 18 px of extra
			 * margin each way, so 5 rows with itemHt 19 give a height of 95+18=113.
			 */
			public void redraw()
			{
				scroll.redrawComplete=false;
				int width=0;
				scroll.visibleItems=new Vector();

				for(int j=0;j<scroll.app.itemsVec.size();j++)
				{
					Item item=(Item)scroll.app.itemsVec.elementAt(j);

					if(item.show)
					{
						scroll.visibleItems.addElement(new Integer(j));

						if(width<scroll.txtSize.stringWidth(item.name)+
							 scroll.leftPad+
							 item.level*scroll.levelOffset+
							 scroll.iconWd+scroll.txtPad)
						{
							width =
								 scroll.txtSize.stringWidth(item.name)+
									 scroll.leftPad+
									 item.level*scroll.levelOffset+
									 scroll.iconWd+scroll.txtPad;
						}
					}

				}

				int height = scroll.visibleItems.size() * scroll.itemHt;
				width+=18;
				height+=18;
				setSize(width,height);

				// Validating first lets the scroll pane take the new canvas size before its
				// position is adjusted.
				scroll.validate();

				// On any axis where the content now fits, the scroll position goes back to 0 so no
				// stale offset hides rows.
				if(height<scroll.scroll_ht)
					scroll.setScrollPosition(scroll.getScrollPosition().x,0);
				if(width<scroll.scroll_wd)
					scroll.setScrollPosition(0,scroll.getScrollPosition().y);
				scroll.paintCommand=0;
				repaint();
			}

			public Menu(ScrollMenu scrollmenu)
			{
				super();
				scroll=scrollmenu;
				setBackground(scroll.bgClr);
			}

			/**
			 * Command 0 clears the canvas and draws every row with the hovered one highlighted.
			 * Command 1 only moves the highlight by redrawing the old and new rows, then falls
			 * back to 0.
			 */
			public void paint(Graphics g)
			{
				switch(scroll.paintCommand)
				{
					case 0:
						g.clearRect(0,0,getSize().width,getSize().height);
						for(int i=0;i<scroll.visibleItems.size();i++)
						{
							displayVisibleItem(i,i==scroll.currentItem,g);
						}
					break;

					case 1:
						displayVisibleItem(scroll.prevItem,false,g);
						displayVisibleItem(scroll.currentItem,true,g);
						scroll.prevItem=scroll.currentItem;
						scroll.paintCommand=0;
					break;
				}
				scroll.redrawComplete=true;
			}

			public Point origin(int row)
			{
				return new Point(0,row*scroll.itemHt);
			}

			/**
			 * Release row itemUp is compared with press row itemDown. A release below the last row
			 * gives -1, which is only accepted in mode 0, where it means a drop at the end; a
			 * press below the rows is always ignored.
			 */
			public boolean mouseUp(Event event,int x,int y)
			{
				if(scroll.interactMode==2)
					return true;
				scroll.itemUp=selectedItem(x,y);
				if((scroll.itemUp<0 && scroll.interactMode!=0) || scroll.itemDown<0)
				{
					return true;
				}
				else
				{
					int itemIndex = ((Integer) scroll.visibleItems.elementAt(scroll.itemDown)).intValue();
					Item item = (Item) scroll.app.itemsVec.elementAt(itemIndex);
					// Rename starts only when press and release hit the same row;
					// renameSelectedItem later finds the item through itemUp.
					if(scroll.interactMode==1)
					{
						if(scroll.itemUp==scroll.itemDown)
						{
							scroll.originalName=item.name;
							scroll.setInteractMode(2);
						}
						return true;
					}
					if(scroll.interactMode==3 &&
						 scroll.itemUp==scroll.itemDown)
					{
						// Remove the item together with everything nested below it
						int level=item.level;
						// Each removal shifts the next element down into itemIndex, so the loop
						// keeps deleting while that element is deeper. With levels [0,1,2,1,0],
						// deleting index 1 removes the level 1 and level 2 items and stops at the
						// next level 1.
						do
							scroll.app.itemsVec.removeElementAt(itemIndex);
						while(
							itemIndex<=scroll.app.itemsVec.size()-1 &&
							((Item)scroll.app.itemsVec.elementAt(itemIndex)).level>
							level
						);
						scroll.currentItem=-1;
						scroll.prevItem=-1;
						scroll.setInteractMode(0);
						redraw();
						return true;
					}
					// In delete mode a press and release on different rows does nothing.
					if(scroll.interactMode==3)
						return true;
					if(scroll.itemUp!=scroll.itemDown)
					{
						// Dropped below the last row: move to the end at top level
						boolean dropAtEnd=false;
						if(scroll.itemUp<0)
						{
							scroll.itemUp=scroll.visibleItems.size()-1;
							dropAtEnd=true;
						}
						// moved collects the dragged item followed by every deeper item after it,
						// which is its whole subtree.
						Vector moved = new Vector();
						int fromIndex = ((Integer) scroll.visibleItems.elementAt(scroll.
							itemDown)).intValue();
						int toIndex = ((Integer) scroll.visibleItems.elementAt(scroll.
							itemUp)).intValue();
						int fromLevel = ((Item) scroll.app.itemsVec.elementAt(fromIndex)).level;
						int toLevel = ((Item) scroll.app.itemsVec.elementAt(toIndex)).level;
						for(int j = fromIndex;
								j<scroll.app.itemsVec.size() &&
								(
									j<=fromIndex ||
									((Item) scroll.app.itemsVec.elementAt(j)).level>fromLevel
								); j++)
							moved.addElement(scroll.app.itemsVec.elementAt(j));
						// targetSpan counts the target plus its deeper followers and fixes the
						// insertion point when the target lies below the source.
						int targetSpan = 1;
						for(int j = toIndex + 1;
								j<scroll.app.itemsVec.size() &&
								(
									j<=toIndex ||
									((Item) scroll.app.itemsVec.elementAt(j)).level>toLevel
								); j++)
							targetSpan++;
						// An item cannot be dropped inside its own subtree
						if(toIndex>fromIndex && toIndex<fromIndex + moved.size())
							return true;
						// A drop on an open folder puts the items inside it, one level deeper;
						// otherwise they become siblings at the target's level.
						boolean intoFolder=false;
						if(((Item) scroll.app.itemsVec.elementAt(toIndex)).folderOpen)
							intoFolder=true;
						if(dropAtEnd)
						{
							intoFolder=false;
							toLevel=0;
							System.out.println(toLevel);
						}
						// Removing at fromIndex again and again works because each removal shifts
						// the next moved element into that slot.
						for(int m = 0; m<moved.size(); m++)
							scroll.app.itemsVec.removeElementAt(fromIndex);

						// Each moved item's level shifts by the same amount, which keeps the
						// subtree's shape. A target above the source keeps its index, so items go
						// at toIndex, or just after the folder row when dropped into it. A target
						// below has shifted up by moved.size(): moving indexes 1 and 2 onto index
						// 4 with targetSpan 2 inserts at 4-2+2=4, just past the target's subtree.
						for(int m = 0; m<moved.size(); m++)
						{
							((Item) moved.elementAt(m)).level += toLevel - fromLevel +
								(
									intoFolder?
									1:
									0
								);
							if(toIndex<fromIndex)
								scroll.app.itemsVec.
									insertElementAt(moved.
									elementAt(m),toIndex + m + (
										intoFolder?
										1:
										0
									));
							else
								scroll.app.itemsVec.
									insertElementAt(moved.
									elementAt(m),toIndex - moved.size() +
									targetSpan + m);

						}

					}
					else
					if(item.isFolder)
					{
						// Walks the folder's deeper followers: rows that are shown get hidden,
						// hidden direct children get shown, and every nested folder is marked
						// closed. Opening therefore shows only one level, and closing hides all
						// descendants.
						item.folderOpen=!item.folderOpen;

						for(int i = itemIndex + 1; i<scroll.app.itemsVec.size(); i++)
						{
							Item child = (Item)
								scroll.app.itemsVec.elementAt(i);
							if(child.level<=item.level)
								break;
							if(child.show)
							{
								child.show=false;
							}
							else
							if(child.level==item.level + 1)
								child.show=true;
							child.folderOpen=false;
						}

					}
					else
					{
						// A link is opened by the page's loadUrl function.
						scroll.app.loadURL(item.url);
					}
					// Moves and toggles change show and order, so visibleItems has to be rebuilt.
					redraw();
					return true;
				}
			}

			/**
			 * Skipping the default clear lets a command 1 paint change two rows without erasing
			 * the others.
			 */
			public void update(Graphics g)
			{
				paint(g);
			}

			/**
			 * A row of -1, meaning nothing is hovered, is skipped. The icon is centred vertically,
			 * the baseline is at 70% of the row and the highlight underline at 90%.
			 */
			public void displayVisibleItem(int row,boolean highlight,Graphics g)
			{
				if(row<0)
					return;
				g.setColor(scroll.bgClr);
				g.fillRect(0,origin(row).y,getSize().width,scroll.itemHt);
				int index=((Integer) scroll.visibleItems.elementAt(row)).intValue();
				Item item=(Item)scroll.app.itemsVec.elementAt(index);
				int x=scroll.leftPad+item.level*scroll.levelOffset;
				int y=origin(row).y;

				if(item.isFolder)
				{
					if(item.folderOpen)
						g.drawImage(scroll.foimg,x, y+
							(scroll.itemHt-scroll.iconHt)/2, scroll.app);
					else
						g.drawImage(scroll.fcimg,x, y+
							(scroll.itemHt-scroll.iconHt)/2, scroll.app);
				}
				else
				{
					g.drawImage(scroll.pgimg,x,y+(scroll.itemHt-scroll.iconHt)/2,scroll.app);
				}
				if(highlight)
					g.setColor(scroll.txtClrHigh);
				else
					g.setColor(scroll.txtClr);
				g.drawString(item.name,x+scroll.iconWd+scroll.txtPad,y+(scroll.itemHt*7)/10);
				if(highlight)
					g.drawLine(x+scroll.iconWd+scroll.txtPad,y+(scroll.itemHt*9)/10,
						     x+scroll.iconWd+scroll.txtPad+scroll.
						     txtSize.stringWidth(item.name), y +
						     (scroll.itemHt * 9) / 10);
			}

			public boolean mouseDown(Event event,int x,int y)
			{
				if(scroll.interactMode==2)
					return true;
				scroll.itemDown=selectedItem(x,y);
				return true;
			}

			/**
			 * Only y matters: with itemHt 19, y 40 is row 2. Any point past the last row gives -1.
			 */
			public int selectedItem(int x,int y)
			{
				if(y/scroll.itemHt>=scroll.visibleItems.size())
					return -1;
				else
					return y/scroll.itemHt;
			}

			/**
			 * Escape leaves rename or delete selection; the menu gets focus in those modes so the
			 * key reaches it here.
			 */
			public boolean keyDown(Event event,int key)
			{
				// ESC cancels the current mode
				if(event.id==Event.KEY_PRESS && key==Event.ESCAPE)
					scroll.setInteractMode(0);
				return true;
			}
		}

		Color bgClr;
		Color txtClr;
		Color txtClrHigh;
		Font txtFont;
		FontMetrics txtSize;
		int itemHt,iconHt,iconWd,txtPad,leftPad,levelOffset,scroll_wd,scroll_ht;
		Menu menu;
		Vector visibleItems;
		int prevItem,currentItem;
		int itemDown,itemUp;
		int paintCommand;
		Image fcimg,foimg,pgimg;
		String changeName,originalName;
		int interactMode;
		boolean redrawComplete;
		final navfav app;

		/**
		 * The row height is 130% of the font height and the pads are derived from it; a font
		 * height of 15 gives itemHt 19, txtPad 4, leftPad 9 and levelOffset 24. The pane leaves
		 * 117 px of the applet height for the controls. setInteractMode writes to app.msgBar, so
		 * the status bar must exist before this runs.
		 */
		public ScrollMenu(navfav owner)
		{
			super(ScrollPane.SCROLLBARS_AS_NEEDED);
			app=owner;
			bgClr=new Color(Integer.parseInt("ffffff",16));
			txtClr=new Color(Integer.parseInt("000000",16));
			txtClrHigh=new Color(Integer.parseInt("5555ff",16));
			txtFont=new Font("Helvetica",Font.PLAIN,12);
			txtSize=getFontMetrics(txtFont);
			itemHt=(txtSize.getHeight()*13)/10;
			iconHt=20;
			iconWd=20;
			txtPad=itemHt/4;
			leftPad=itemHt/2;
			levelOffset=iconWd+txtPad;
			scroll_wd=app.appWd-10;
			scroll_ht=app.appHt-117;
			prevItem=-1;
			currentItem=-1;
			changeName="";
			interactMode=0;
			setSize(scroll_wd,scroll_ht);
			setFont(txtFont);
			setBackground(bgClr);
			menu=new Menu(this);
			add(menu);
			setInteractMode(0);
		}

		/**
		 * The link is appended as a shown top-level item.
		 */
		public void addLink(String title,String url)
		{
			// Nothing to add when the opener's page cannot be read
			if(title==null || url==null)
				return;
			Item item=app.new Item(0,title,url);
			item.show=true;
			app.itemsVec.addElement(item);

			menu.redraw();
		}

		/**
		 * Updates the status text and cursor for the mode. Mode 2 loads originalName into the text
		 * field, selects all of it and focuses the field, so originalName must be set before mode
		 * 2 is entered.
		 */
		public void setInteractMode(int mode)
		{
			interactMode=mode;
			switch(interactMode)
			{
				case 0:
					app.msgBar.setMsg("Click or Drag and Drop");
					menu.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				break;

				case 1:
					app.msgBar.setMsg("Select Item to Rename or <ESC>");
					menu.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				break;

				case 2:
					app.txtField.setEditable(true);
					app.txtField.setText(originalName);
					app.txtField.setSelectionStart(0);
					app.txtField.setSelectionEnd(originalName.length());
					app.txtField.requestFocus();
					app.msgBar.setMsg("Enter Name");
					menu.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				break;

				case 3:
					app.msgBar.setMsg("Select Item to Delete or <ESC>");
					menu.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				break;

				default:
					app.msgBar.setMsg("Shouldn't reach here");
				break;
			}
		}

		public void removeItem()
		{
			setInteractMode(3);
			menu.requestFocus();
		}

		public void renameItem()
		{

			setInteractMode(1);
			menu.requestFocus();
		}

		public void addFolder(String name)
		{
			Item item=app.new Item(name,0);
			item.show=true;
			item.isFolder=true;
			item.folderOpen=false;
			app.itemsVec.addElement(item);
			menu.redraw();
		}

		/**
		 * Loads the three icons from the code base, scaled to icon size, and blocks until they are
		 * loaded. An interrupt ends the wait early without any error.
		 */
		public void getImages()
		{

			MediaTracker mediatracker = new MediaTracker(this);
			fcimg=app.getImage(app.getCodeBase(),"foldercl.gif").getScaledInstance(iconWd,iconHt,Image.SCALE_SMOOTH);
			foimg=app.getImage(app.getCodeBase(),"folderop.gif").getScaledInstance(iconWd,iconHt,Image.SCALE_SMOOTH);
			pgimg=app.getImage(app.getCodeBase(),"page.gif").getScaledInstance(iconWd,iconHt,Image.SCALE_SMOOTH);
			mediatracker.addImage(fcimg,0);
			mediatracker.addImage(foimg,0);
			mediatracker.addImage(pgimg,0);
			try
			{
				mediatracker.waitForAll();
			}
			catch(InterruptedException interruptedexception)
			{
			}
		}

		/**
		 * Both Enter and focus loss call this; the mode check turns whichever call comes second
		 * into a no-op. An empty entry keeps the original name, and itemUp still holds the row
		 * chosen in mode 1.
		 */
		public void renameSelectedItem(String name)
		{
			if(interactMode!=2)
				return;
			if(name.length()==0)
				name=originalName;

			int index = ((Integer) visibleItems.elementAt(itemUp)).intValue();
			Item item = (Item) app.itemsVec.elementAt(index);
			item.name = name;

			// Clearing and locking the field ends the edit, so it can't be typed into outside mode
			// 2.
			app.txtField.setText(null);
			app.txtField.setEditable(false);

			setInteractMode(0);
			menu.requestFocus();

			menu.redraw();

		}
	}

	/**
	 * The one copy of the tree, in display order, read and changed directly by Menu.
	 */
	Vector itemsVec;
	StatusBar msgBar;
	ScrollMenu navMenu;
	TextField txtField;
	Color bgClr;
	Color txtClr;
	String browserType = "";
	Button saveButton;
	Button addLinkButton;
	Button renameButton;
	Button removeButton;
	Button addFolderButton;
	Button nsButton;
	/**
	 * Set in start and read by the StatusBar and ScrollMenu constructors to size themselves.
	 */
	int appWd,appHt;

	/**
	 * Drops every component and reference; start rebuilds all of them, including a fresh read of
	 * the cookies.
	 */
	public void stop()
	{
		itemsVec = null;
		msgBar = null;
		navMenu = null;
		txtField = null;
		browserType = null;
		saveButton = null;
		addLinkButton = null;
		renameButton = null;
		removeButton = null;
		addFolderButton = null;
		nsButton = null;
		removeAll();

		System.out.println("Stopping Nite");
		System.out.println("");
		System.out.println("");
	}

	/**
	 * For file URLs the scheme is cut off, with IE getting a backslash path. Each item adds a
	 * "level*name*url*flags*" record to the current chunk while the chunk is under 2800
	 * characters. A longer chunk is written as navsurf0, navsurf1 and so on, and a new chunk
	 * starts with the current item. Only the last chunk's failure is reported.
	 */
	public void writeToCookie()
	{
		int cookieIndex = 0;
		String prefix = "navsurf";
		String data = "";
		int flags = 0;
		String path = getCodeBase().toString();

		if(path.startsWith("file:/"))
		{
			if(browserType.equals("IE"))
			{
				path = path.substring(6, path.length());
				path = "/" + path.replace('/', '\\');
			}
			else
			{
				path = path.substring(5, path.length());
			}

		}
		// For http and https the host is dropped so the cookie path is just the URL path.
		if(path.startsWith("http://") || path.startsWith("https://"))
		{
			path = path.substring(path.indexOf("//") + 2, path.length());
			if(path.indexOf("/") != -1)
				path = path.substring(path.indexOf("/"), path.length());
		}

		setCookie("nite_version", "1.1", path);
		for(int k = 0; k < itemsVec.size(); k++)
		{
			Item item = (Item) itemsVec.elementAt(k);
			// Bit 1: shown, bit 2: folder, bit 4: folder open
			flags = 0;
			if(item.show)
				flags++;
			if(item.isFolder)
				flags += 2;
			if(item.folderOpen)
				flags += 4;
			if(data.length() < 2800)
				data = data + item.level + "*" + escapeField(item.name) + "*" +
					escapeField(item.url) + "*" + flags + "*";
			else
			{
				// Each further cookie gets a path shortened by one more character
				setCookie(prefix + cookieIndex, data, path.substring(0, (path.length() - cookieIndex)));
				cookieIndex++;
				data = item.level + "*" + escapeField(item.name) + "*" +
					escapeField(item.url) + "*" + flags + "*";
			}
		}

		if(!setCookie(prefix + cookieIndex, data, path.substring(0,(path.length() - cookieIndex))))
			msgBar.setMsg("Save Failed");
		// The next cookie is marked undefined so that chunks left by a longer earlier save are not
		// read back.
		setCookie(prefix + (cookieIndex + 1), "undefined",
			path.substring(0, Math.max(0, path.length() - cookieIndex - 1)));
	}

	/**
	 * Name and url are escaped so that a * in them is not taken for a field separator.
	 */
	static String escapeField(String text)
	{
		// Escaping % first lets the text "a%2A" survive: it becomes "a%252A", and unescapeField,
		// which turns %25 back last, gives "a%2A" again. String.valueOf stores a folder's null url
		// as the text "null".
		return String.valueOf(text).replace("%", "%25").replace("*", "%2A");
	}

	static String unescapeField(String field)
	{
		return field.replace("%2A", "*").replace("%25", "%");
	}

	public void paint(Graphics g)
	{
		g.setColor(bgClr);
		g.fillRect(0,0,getSize().width,getSize().height);
	}

	/**
	 * A failed call is only printed, and the result is true either way.
	 */
	public boolean loadURL(String url)
	{
		String args[] = {url};
		JSObject jsobject = null;
		try
		{
			jsobject = JSObject.getWindow(this);
			jsobject.call("loadUrl",args);
		}
		catch(JSException e)
		{
			System.out.println("Exception in loadURL() : " + e);
		}

		return true;
	}
	/**
	 * Reads numeric flags that the page's script exposes; if the call throws, browserType stays
	 * empty. writeToCookie reads the result to choose the file path form.
	 */
	private void checkBrowserType()
	{
		JSObject jsobject = null;
		try
		{
			jsobject = JSObject.getWindow(this);
			Double isIE = (Double) jsobject.getMember("isIE");
			System.out.println("After getwindow");
			if(isIE.intValue() == 1)
			{
				browserType = "IE";
			}
			else
			{
				Double isNS6 = (Double) jsobject.getMember("isNS6");
				if(isNS6.intValue() == 1)
				{
					browserType = "NS6";
				}
				else
				{
					browserType = "NS4";
				}
			}
		}
		catch(JSException jsexception)
		{
			System.out.println("Exception occured in checkBrowserType() : " + jsexception);
		}
	}

	/**
	 * Returns false only when the JavaScript call throws.
	 */
	private boolean setCookie(String name,String value,String path)
	{
		String args[] = new String[3];
		args[0]=name;
		args[1]=value;
		args[2]=path;
		boolean success=true;
		try
		{
			JSObject jsobject = JSObject.getWindow(this);
			jsobject.call("setCookie",args);
		}
		catch(JSException e)
		{
			System.out.println("Exception occured in setCookie() : " + e);
			success = false;
		}
		return success;

	}

	/**
	 * Returns whatever the page's getCookie gives back, or null when the call throws.
	 */
	private String getCookie(String cookieName)
	{
		String []args = {cookieName};
		String cookie = null;
		JSObject jsobject = null;
		try
		{
			jsobject = JSObject.getWindow(this);
			cookie = (String)jsobject.call("getCookie",args);
		}
		catch(JSException e)
		{
			System.out.println("Exception occured in getCookie() : " + e);
		}
		return cookie;

	}

	/**
	 * Enter in the text field commits a rename; every other action is chosen by the button label,
	 * so a label change must be matched here.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if(event.getSource()==txtField)
		{
				navMenu.renameSelectedItem(event.getActionCommand());
		}
		else
		if(event.getActionCommand().equals("Add Link"))
		{
			navMenu.addLink(getTitle(),getURL());
		}
		else
		if(event.getActionCommand().equals("Add Folder"))
		{
			navMenu.addFolder("New Folder");
		}
		else
		if(event.getActionCommand().equals("Remove"))
		{
			navMenu.removeItem();
		}
		else
		if(event.getActionCommand().equals("Rename"))
		{
			navMenu.renameItem();
		}
		else
		if(event.getActionCommand().equals("Save"))
		{
			writeToCookie();
		}
		else
		if(event.getActionCommand().equals("Vendor"))
		{
			try
			{
				// Opens the page in a new window; a malformed URL is ignored.
				getAppletContext().showDocument(new URL("http://vendor.example/nite.asp"),"_blank");
			}
			catch(MalformedURLException ex)
			{
			}

		}
	}

	/**
	 * The order matters: the size comes before the StatusBar and ScrollMenu that use it, msgBar
	 * before ScrollMenu because its constructor writes the status, and itemsVec before
	 * readFromCookie fills it. The icons load before the first redraw. An applet 210 px wide gets
	 * 25*200/200 = 25 text columns.
	 */
	public void start()
	{
		appWd=getSize().width;
		appHt=getSize().height;
		itemsVec=new Vector();
		setFont(new Font("Helvetica",Font.PLAIN,12));
		msgBar=new StatusBar(this);
		navMenu=new ScrollMenu(this);
		int columns=(25*(appWd-10))/200;
		txtField=new TextField(columns);
		txtField.setEditable(false);
		txtField.addFocusListener(this);
		txtField.addActionListener(this);
		System.out.println("Starting Nite");
		System.out.println("");
		System.out.println("");
		bgClr=new Color(Integer.parseInt("cccccc",16));
		txtClr=new Color(Integer.parseInt("000000",16));

		checkBrowserType();
		readFromCookie();
		saveButton=new Button("Save");
		saveButton.addActionListener(this);
		addLinkButton=new Button("Add Link");
		addLinkButton.addActionListener(this);
		addFolderButton=new Button("Add Folder");
		addFolderButton.addActionListener(this);
		renameButton=new Button("Rename");
		renameButton.addActionListener(this);
		removeButton=new Button("Remove");
		removeButton.addActionListener(this);
		nsButton=new Button("Vendor");
		nsButton.addActionListener(this);
		add(navMenu);
		add(txtField);
		add(saveButton);
		add(addLinkButton);
		add(addFolderButton);
		add(renameButton);
		add(removeButton);
		add(nsButton);
		add(msgBar);
		navMenu.getImages();
		navMenu.setLocation(0,0);
		navMenu.menu.redraw();
	}

	public void focusGained(FocusEvent focusevent)
	{
	}

	/**
	 * Clicking away from the text field commits the rename just as Enter does.
	 */
	public void focusLost(FocusEvent focusevent)
	{
		if(focusevent.getSource()==txtField)
		navMenu.renameSelectedItem(txtField.getText());
	}

	/**
	 * Title and URL come from the opener window's document; null when there is no opener or it
	 * cannot be read.
	 */
	public String getTitle()
	{
		String title = null;
		JSObject jsobject = null;
		try
		{
			jsobject=JSObject.getWindow(this);
			jsobject=(JSObject)jsobject.getMember("opener");
			jsobject=(JSObject)jsobject.getMember("document");
			title = (String)jsobject.getMember("title");
		}
		catch(JSException | NullPointerException e)
		{
			System.out.println("Exception occured in getTitle() : " + e);
		}
		return title;
	}

	/**
	 * A null result makes addLink skip adding.
	 */
	public String getURL()
	{
		String url = null;
		JSObject jsobject = null;
		try
		{
			jsobject=JSObject.getWindow(this);
			jsobject=(JSObject)jsobject.getMember("opener");
			jsobject=(JSObject)jsobject.getMember("document");
			url = (String)jsobject.getMember("URL");
		}
		catch(JSException | NullPointerException e)
		{
			System.out.println("Exception in getURL() : " + e);
		}
		return url;
	}

	/**
	 * Reads navsurf0, navsurf1 and so on until a cookie is missing or "undefined". Splitting with
	 * limit -1 keeps empty fields, so "0*Home*u*1*" gives five fields, the last one empty and
	 * dropped by the f+4 bound, and one item.
	 */
	private void readFromCookie()
	{
		String prefix = "navsurf";
		String cookie;
		int j = 0;
		do
		{
			cookie = getCookie(prefix + j);
			if(cookie != null && !cookie.equalsIgnoreCase("undefined"))
			{
				String[] fields = cookie.split("\\*", -1);
				// Each item takes four fields; an empty name or url stays an empty field.
				for(int f = 0; f + 4 <= fields.length; f += 4)
				{

					Item item = new Item(Integer.parseInt(fields[f]),
						unescapeField(fields[f + 1]),
						unescapeField(fields[f + 2]),
						Integer.parseInt(fields[f + 3]));
					itemsVec.addElement(item);
				}
				// j only advances after a usable chunk; otherwise the loop condition ends the
				// read.
				j++;
			}
		}
		while(cookie != null && !cookie.equalsIgnoreCase("undefined"));
	}
}
