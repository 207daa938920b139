package fm.icelink.webrtc;

import fm.audio.AndroidRenderer;
import fm.audio.Buffer;

import app.core.LogListener;
import app.core.AppLog;

/**
 * Provides audio rendering using the Android API.
 */
public class AndroidAudioRenderProvider extends AudioRenderProvider implements LogListener
{
    /**
     * Created in the constructor; initialize must run before write so rate and channels are set.
     */
    private AndroidRenderer renderer;

    /**
     * Creates a new instance of the <see cref="AndroidAudioRenderProvider"/> class.
     */
    public AndroidAudioRenderProvider()
    {
        super();
        renderer = new AndroidRenderer();
    }

    /**
     * Initializes the render provider.
     * @param args Arguments.
     */
    @Override
    public void initialize(AudioRenderInitializeArgs args)
    {
        // This provider is also passed as the renderer's log listener.
        renderer.configure(this, getClockRate(), getChannels());
    }

    /**
     * Destroys the render provider.
     */
    @Override
    public void destroy()
    {
        renderer.release();
    }

    /**
     * Renders an audio buffer.
     * @param buffer Audio buffer.
     */
    @Override
    public void render(AudioBuffer buffer)
    {
        Buffer audioBuffer = new Buffer();
        // The AudioBuffer's index becomes the Buffer offset; the same data array reference is
        // handed over.
        audioBuffer.setOffset(buffer.getIndex());
        audioBuffer.setLength(buffer.getLength());
        audioBuffer.setData(buffer.getData());
        renderer.write(audioBuffer);
    }

    @Override
    public void onDebugMessageLogged(String message)
    {
        AppLog.debug(message);
    }

    @Override
    public void onInfoMessageLogged(String message)
    {
        AppLog.info(message);
    }

    public void onWarnMessageLogged(String message)
    {
        AppLog.warn(message);
    }

    public void onErrorMessageLogged(String message)
    {
        AppLog.error(message);
    }

    public void onFatalMessageLogged(String message)
    {
        AppLog.fatal(message);
    }
}
