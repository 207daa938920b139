/*
 * Builds a right-click popup menu for a component that toggles audio and video mute and, when
 * device names are given, picks audio and video devices from radio-button submenus. attach creates
 * the menu, wires each item to the caller's callbacks and registers this object for mouse events
 * on the control, and detach removes that listener. The set methods update labels and selection
 * later on the event dispatch thread, and they do nothing for parts that attach never built.
 */
package fm.icelink.webrtc;

import fm.EmptyAction;
import fm.SingleAction;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import app.core.BaseRecordAbstract;

/**
* <p>
* Represents a UI widget similar to a context menu.
* </p>
*/

public class ContextMenu extends BaseRecordAbstract
{
	private static final String muteAudioText = "Mute Audio";
	private static final String muteVideoText = "Mute Video";

	private static final String unmuteAudioText = "Unmute Audio";
	private static final String unmuteVideoText = "Unmute Video";

	private Component _control;
	private JPopupMenu _menu = null;
	private JMenuItem _toggleAudio = null;
	private JMenuItem _toggleVideo = null;
	/**
	 * The device submenus stay null when attach gets no names for that kind of device, and the set
	 * methods check for this.
	 */
	private JMenu _audioDevices = null;
	private JMenu _videoDevices = null;

	public void attach(
		Component control,
		int audioDeviceIndex,
		int videoDeviceIndex,
		final String[] audioDeviceNames,
		String[] videoDeviceNames,
		final EmptyAction toggleAudioMute,
		final EmptyAction toggleVideoMute,
		final SingleAction<Integer> setAudioDeviceNumber,
		final SingleAction<Integer> setVideoDeviceNumber)
	{
		_control = control;

		_menu = new JPopupMenu();

		// Labels start with the mute wording, and setAudioMuted(true) later switches this one to
		// the unmute wording.
		_toggleAudio = new JMenuItem(muteAudioText);

		_toggleVideo = new JMenuItem(muteVideoText);

		_menu.add(_toggleAudio);
		_menu.add(_toggleVideo);

		_toggleAudio.addActionListener(new ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				toggleAudioMute.invoke();
			}
		});
		_toggleVideo.addActionListener(new ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				toggleVideoMute.invoke();
			}
		});

		// The separator is added only when at least one device list follows the two mute items.
		if (audioDeviceNames != null ||
			videoDeviceNames != null)
		{
			_menu.addSeparator();

			if (audioDeviceNames != null)
			{
				_audioDevices = new JMenu("Audio Device");
				_menu.add(_audioDevices);

				// The group keeps at most one device selected, so selecting another item, by a
				// click or through setIndex, clears the old one.
				ButtonGroup group = new ButtonGroup();

				int index = 0;

				for (String audioDevice : audioDeviceNames)
				{
					JRadioButtonMenuItem audioDeviceItem = new JRadioButtonMenuItem(audioDevice);
					_audioDevices.add(audioDeviceItem);
					group.add(audioDeviceItem);

					// Preselects the item whose position equals audioDeviceIndex, and an index
					// outside the array selects nothing.
					if (index == audioDeviceIndex)
					{
						audioDeviceItem.setSelected(true);
					}

					audioDeviceItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(java.awt.event.ActionEvent evt)
						{
							// The position is looked up from the clicked item rather than from the
							// loop counter. Items are added in array order, so clicking the third
							// name passes 2.
							int index = getIndexOf((JMenuItem)evt.getSource(), _audioDevices);
							if (index >= 0)
							{
								setAudioDeviceNumber.invoke(index);
							}
						}
					});

					index++;
				}
			}

			if (videoDeviceNames != null)
			{
				_videoDevices = new JMenu("Video Device");
				_menu.add(_videoDevices);

				ButtonGroup group = new ButtonGroup();

				int index = 0;

				for (String videoDevice : videoDeviceNames)
				{
					JRadioButtonMenuItem videoDeviceItem = new JRadioButtonMenuItem(videoDevice);
					_videoDevices.add(videoDeviceItem);
					group.add(videoDeviceItem);

					if (index == videoDeviceIndex)
					{
						videoDeviceItem.setSelected(true);
					}

					videoDeviceItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(java.awt.event.ActionEvent evt)
						{
							// Same lookup as for audio: the clicked item's position in the submenu
							// is the device number passed on.
							int index = getIndexOf((JMenuItem)evt.getSource(), _videoDevices);
							if (index >= 0)
							{
								setVideoDeviceNumber.invoke(index);
							}
						}
					});

					index++;
				}
			}
		}

		// Mouse handling starts only after the menu is fully built, and detach removes this same
		// listener.
		_control.addMouseListener((MouseListener)this);
	}

	public void detach()
	{
		_control.removeMouseListener((MouseListener)this);
	}

	/**
	* Handles mouseEntered events.
	*/

	public void mouseEntered(java.awt.event.MouseEvent me)
	{
	}

	/**
	* Handles mouseExited events.
	*/

	public void mouseExited(java.awt.event.MouseEvent me)
	{
	}

	/**
	* Handles mouseClicked events.
	*/

	public void mouseClicked(java.awt.event.MouseEvent me)
	{
	}

	/**
	* Handles mousePressed events.
	*/
	public void mousePressed(java.awt.event.MouseEvent me)
	{
		// Both press and release are forwarded because platforms differ in which of the two
		// reports isPopupTrigger.
		showContextMenu(me);
	}

	/**
	* Handles mouseReleased events.
	*/
	public void mouseReleased(java.awt.event.MouseEvent me)
	{
		showContextMenu(me);
	}

	private void showContextMenu(java.awt.event.MouseEvent me)
	{
		if (me.isPopupTrigger())
		{
			_menu.show(me.getComponent(), me.getX(), me.getY());
		}
	}

	/**
	 * Compares by identity and returns -1 when the item is not a direct child of the menu.
	 */
	private int getIndexOf(JMenuItem item, JMenu menu)
	{
		for (int i = 0; i < menu.getItemCount(); i++)
		{
			if (menu.getItem(i) == item)
			{
				return i;
			}
		}
		return -1;
	}

	private void setIndex(JMenu menu, int index)
	{
		// Indexes at or past the item count are ignored, so a stale device number leaves the
		// current selection in place.
		if (index < menu.getItemCount())
		{
			JMenuItem item = menu.getItem(index);
			if (item != null)
			{
				item.setSelected(true);
			}
		}
	}

	public void setAudioDeviceNumber(final int audioDeviceNumber)
	{
		// Posted to the event queue so that the Swing change runs on the event dispatch thread,
		// whatever thread calls this.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				if (_audioDevices != null)
				{
					setIndex(_audioDevices, audioDeviceNumber);
				}
			}
		});
	}

	public void setVideoDeviceNumber(final int videoDeviceNumber)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				if (_videoDevices != null)
				{
					setIndex(_videoDevices, videoDeviceNumber);
				}
			}
		});
	}

	public void setAudioMuted(final boolean muted)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				if (_toggleAudio != null)
				{
					// Passing true shows the unmute text and false shows the mute text.
					_toggleAudio.setText(muted
						? unmuteAudioText
						: muteAudioText);
				}
			}
		});
	}

	public void setVideoMuted(final boolean muted)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				if (_toggleVideo != null)
				{
					_toggleVideo.setText(muted
						? unmuteVideoText
						: muteVideoText);
				}
			}
		});
	}
}
