package fm.icelink.webrtc;

import java.awt.image.BufferedImage;

import app.core.VideoImageConverter;

/**
 * A renderer to route video traffic into a panel.
 */
public class PanelVideoRenderer
{
	private VideoPanel _panel;
	
	/**
	 * Creates a renderer that uses an internal panel to display images.
	 * @param scale
	 */
	public PanelVideoRenderer(LayoutScale scale)
	{
		this(new VideoPanel(scale));
	}
	
	/**
	 * Creates a renderer that wraps a panel for displaying images.
	 * @param panel
	 */
	public PanelVideoRenderer(VideoPanel panel)
	{
		_panel = panel;
		// With the panel non-opaque, the parent shows through wherever the image does not cover
		// it.
		_panel.setOpaque(false);
	}
	
	public boolean getMirror()
	{
		return _panel.getMirror();
	}
	
	public void setMirror(boolean value)
	{
		_panel.setMirror(value);
	}
	
	/**
	 * Called when an input video buffer needs to be rendered to an output.
	 * @param buffer
	 * @param ordered
	 */
	public void render(VideoBuffer buffer, boolean ordered)
	{
		// A null image leaves the previous frame on screen.
		BufferedImage image = VideoImageConverter.toBufferedImageOrdered(buffer, ordered);
		
		if (image != null)
		{
			_panel.setImage(image);
		}
	}
	
	/**
	 * The control into which output video frames are rendered.
	 * @return
	 */
	public Object getControl()
	{
		return _panel;
	}
}
