package tellazo.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.Route;
import tellazo.io.TellazoFileReader;

/** Builds the program's panel on a test map and acts on it as a user would. */
public class GuiTestSupport {
	public static final File SMALL_MAP = new File("src/test/resources/small.tellazo");

	public final MapPanel panel = new MapPanel();
	public final MapView view = panel.view;

	/** A panel with the small map imported as File > Import routes does. */
	public GuiTestSupport() throws Exception {
		Workspace.INSTANCE.clear();
		view.setSize(512, 512);
		TellazoFileReader.readFile(SMALL_MAP, Workspace.INSTANCE);
		panel.workspaceDidUpdate();
		view.centerMapOrigin();
	}

	public static Route route(String name) {
		for (Route r : Workspace.INSTANCE.getRoutes())
			if (r.name.equals(name))
				return r;
		return null;
	}

	/** The view as it paints itself on screen. */
	public BufferedImage paint() {
		BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		view.paint(g);
		g.dispose();
		return img;
	}

	public int pixel(BufferedImage img, double x, double y) {
		return img.getRGB(screenX(x), screenY(y));
	}

	public int screenX(double x) {
		return (int) Math.round(view.getWidth() / 2 + (x - view.getOrigin().x) * view.getScale());
	}

	public int screenY(double y) {
		return (int) Math.round(view.getHeight() / 2 - (y - view.getOrigin().y) * view.getScale());
	}

	/** Sends the view a mouse event at map coordinate c. */
	public void mouse(int id, Coordinate c, int button) {
		int mask = button == MouseEvent.BUTTON1 && id == MouseEvent.MOUSE_DRAGGED
				? MouseEvent.BUTTON1_DOWN_MASK : 0;
		view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), mask,
				screenX(c.x), screenY(c.y), 1, false, id == MouseEvent.MOUSE_DRAGGED ? 0 : button));
	}

	public void click(Coordinate c, int button) {
		mouse(MouseEvent.MOUSE_MOVED, c, MouseEvent.NOBUTTON);
		mouse(MouseEvent.MOUSE_PRESSED, c, button);
		mouse(MouseEvent.MOUSE_RELEASED, c, button);
	}

	public void pressToolButton(String text) {
		find(panel, AbstractButton.class, b -> text.equals(b.getText())).doClick();
	}

	/**
	 * Answers the next modal dialog: types text (if any) and presses the button named. The press
	 * waits until the dialog's own shown event, which resets its answer, has been queued.
	 */
	public static void answerNextDialog(String text, String button) {
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < 500; i++) {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							Thread.sleep(100);
							SwingUtilities.invokeLater(() -> {
								if (text != null)
									find((JDialog) w, JTextField.class, f -> true).setText(text);
								find((JDialog) w, AbstractButton.class, b -> button.equals(b.getText())).doClick();
							});
							return;
						}
					}
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
				return;
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
