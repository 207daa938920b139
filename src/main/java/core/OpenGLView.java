package core;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.core.ByteBufferSlice;
import app.core.ScaleMode;
import fm.video.Buffer;

/**
 * Draws YUV video frames with OpenGL ES 2. render keeps the last frame it was given and asks for a
 * redraw; the GL thread draws that frame whenever the surface is redrawn. Frames with three planes
 * are I420 (Y, U, V), frames with two are NV21 (Y, then interleaved V and U). The frame's rotation
 * turns the image clockwise; Cover crops the frame to the view's aspect ratio, the other modes draw
 * the whole frame (AndroidOpenGLRenderer sizes the view for Contain).
 */
public class OpenGLView extends GLSurfaceView
{
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec2 texCoord;\n" +
            "varying vec2 coord;\n" +
            "void main() {\n" +
            "  gl_Position = position;\n" +
            "  coord = texCoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 coord;\n" +
            "uniform sampler2D yTex;\n" +
            "uniform sampler2D uTex;\n" +
            "uniform sampler2D vTex;\n" +
            "uniform int interleaved;\n" +
            "void main() {\n" +
            "  float y = texture2D(yTex, coord).r;\n" +
            "  float u;\n" +
            "  float v;\n" +
            "  if (interleaved == 1) {\n" +
            "    vec4 vu = texture2D(uTex, coord);\n" +
            "    v = vu.r - 0.5;\n" +
            "    u = vu.a - 0.5;\n" +
            "  } else {\n" +
            "    u = texture2D(uTex, coord).r - 0.5;\n" +
            "    v = texture2D(vTex, coord).r - 0.5;\n" +
            "  }\n" +
            "  y = 1.164 * (y - 0.0625);\n" +
            "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n" +
            "}\n";

    private static final float[] QUAD = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };

    private final ScaleMode scaleMode;
    private final Object frameLock = new Object();
    private Buffer frame;

    public OpenGLView(Context context, ScaleMode scaleMode)
    {
        super(context);
        this.scaleMode = scaleMode;
        setEGLContextClientVersion(2);
        setRenderer(new FrameRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Keeps the frame for drawing and requests a redraw.
     */
    public void render(Buffer buffer)
    {
        synchronized (frameLock)
        {
            frame = buffer;
        }
        requestRender();
    }

    private Buffer takeFrame()
    {
        synchronized (frameLock)
        {
            return frame;
        }
    }

    private class FrameRenderer implements GLSurfaceView.Renderer
    {
        private int program;
        private final int[] textures = new int[3];
        private int viewWidth;
        private int viewHeight;
        private final FloatBuffer vertices = floatBuffer(QUAD);

        @Override
        public void onSurfaceCreated(GL10 unused, EGLConfig config)
        {
            program = createProgram();
            GLES20.glGenTextures(3, textures, 0);
            for (int texture : textures)
            {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            }
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        }

        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height)
        {
            viewWidth = width;
            viewHeight = height;
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 unused)
        {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            Buffer buffer = takeFrame();
            if (buffer == null || buffer.getPlanes() == null || buffer.getWidth() <= 0 || buffer.getHeight() <= 0)
            {
                return;
            }
            ByteBufferSlice[] planes = buffer.getPlanes();
            int width = buffer.getWidth();
            int height = buffer.getHeight();
            boolean interleaved;
            if (planes.length == 2)
            {
                interleaved = true;
                upload(0, planes[0], width, height, GLES20.GL_LUMINANCE, 1);
                upload(1, planes[1], width / 2, height / 2, GLES20.GL_LUMINANCE_ALPHA, 2);
            }
            else if (planes.length >= 3)
            {
                interleaved = false;
                upload(0, planes[0], width, height, GLES20.GL_LUMINANCE, 1);
                upload(1, planes[1], width / 2, height / 2, GLES20.GL_LUMINANCE, 1);
                upload(2, planes[2], width / 2, height / 2, GLES20.GL_LUMINANCE, 1);
            }
            else
            {
                return;
            }

            GLES20.glUseProgram(program);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "yTex"), 0);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 1);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "vTex"), 2);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "interleaved"), interleaved ? 1 : 0);

            int position = GLES20.glGetAttribLocation(program, "position");
            GLES20.glEnableVertexAttribArray(position);
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
            int texCoord = GLES20.glGetAttribLocation(program, "texCoord");
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0,
                    floatBuffer(textureCoordinates(width, height, buffer.getRotation())));

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(position);
            GLES20.glDisableVertexAttribArray(texCoord);
        }

        /**
         * Texture coordinates of the quad's corners (bottom left, bottom right, top left, top
         * right), turned by the rotation and, for Cover, cropped to the view's aspect ratio.
         */
        private float[] textureCoordinates(int width, int height, int rotation)
        {
            boolean turned = rotation == 90 || rotation == 270;
            float left = 0f, top = 0f, right = 1f, bottom = 1f;
            if (scaleMode == ScaleMode.Cover && viewWidth > 0 && viewHeight > 0)
            {
                int shownWidth = turned ? height : width;
                int shownHeight = turned ? width : height;
                Rect crop = ScaleMode.computeBounds(ScaleMode.Contain, shownWidth, shownHeight, viewWidth, viewHeight);
                float x0 = (float)crop.left / shownWidth, x1 = (float)crop.right / shownWidth;
                float y0 = (float)crop.top / shownHeight, y1 = (float)crop.bottom / shownHeight;
                if (turned)
                {
                    left = y0; right = y1; top = x0; bottom = x1;
                }
                else
                {
                    left = x0; right = x1; top = y0; bottom = y1;
                }
            }
            // Corners of the frame, clockwise from its top left, in texture space.
            float[][] corners = { { left, top }, { right, top }, { right, bottom }, { left, bottom } };
            int turns = ((rotation % 360) + 360) % 360 / 90;
            // Screen corners: top left, top right, bottom right, bottom left.
            float[] topLeft = corners[(4 - turns) % 4];
            float[] topRight = corners[(5 - turns) % 4];
            float[] bottomRight = corners[(6 - turns) % 4];
            float[] bottomLeft = corners[(7 - turns) % 4];
            return new float[] { bottomLeft[0], bottomLeft[1], bottomRight[0], bottomRight[1],
                    topLeft[0], topLeft[1], topRight[0], topRight[1] };
        }

        private void upload(int unit, ByteBufferSlice plane, int width, int height, int format, int bytesPerPixel)
        {
            int rowBytes = width * bytesPerPixel;
            int stride = plane.getCapacity() > 0 ? plane.getCapacity() : rowBytes;
            ByteBuffer pixels;
            if (stride == rowBytes)
            {
                pixels = ByteBuffer.wrap(plane.getData(), plane.getOffset(), rowBytes * height).slice();
            }
            else
            {
                byte[] packed = new byte[rowBytes * height];
                for (int row = 0; row < height; row++)
                {
                    System.arraycopy(plane.getData(), plane.getOffset() + row * stride, packed, row * rowBytes, rowBytes);
                }
                pixels = ByteBuffer.wrap(packed);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                    GLES20.GL_UNSIGNED_BYTE, pixels);
        }

        private int createProgram()
        {
            int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
            int created = GLES20.glCreateProgram();
            GLES20.glAttachShader(created, vertexShader);
            GLES20.glAttachShader(created, fragmentShader);
            GLES20.glLinkProgram(created);
            return created;
        }

        private int compileShader(int type, String source)
        {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }

    private static FloatBuffer floatBuffer(float[] values)
    {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
