package fm.icelink.webrtc;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A Swing panel that shows the last video image it was given, placed by its layout scale
 * (Contain: whole image, letterboxed; Cover: fills the panel, cropped; Stretch: fills the panel)
 * and optionally mirrored left to right.
 */
public class VideoPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final LayoutScale _scale;
	private volatile BufferedImage _image;
	private volatile boolean _mirror;

	public VideoPanel(LayoutScale scale)
	{
		super();
		_scale = scale;
	}

	public boolean getMirror()
	{
		return _mirror;
	}

	public void setMirror(boolean value)
	{
		_mirror = value;
		repaint();
	}

	/**
	 * Shows the image from the next repaint on.
	 */
	public void setImage(BufferedImage image)
	{
		_image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		BufferedImage image = _image;
		int panelWidth = getWidth();
		int panelHeight = getHeight();
		if (image == null || panelWidth <= 0 || panelHeight <= 0)
		{
			return;
		}

		int width = panelWidth;
		int height = panelHeight;
		if (_scale != LayoutScale.Stretch)
		{
			double scaleX = (double)panelWidth / image.getWidth();
			double scaleY = (double)panelHeight / image.getHeight();
			double scale = _scale == LayoutScale.Cover ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
			width = (int)Math.round(image.getWidth() * scale);
			height = (int)Math.round(image.getHeight() * scale);
		}
		int x = (panelWidth - width) / 2;
		int y = (panelHeight - height) / 2;

		if (_mirror)
		{
			g.drawImage(image, x + width, y, -width, height, null);
		}
		else
		{
			g.drawImage(image, x, y, width, height, null);
		}
	}
}
