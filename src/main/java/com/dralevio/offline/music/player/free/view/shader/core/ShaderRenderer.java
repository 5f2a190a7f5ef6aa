package com.dralevio.offline.music.player.free.view.shader.core;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A shader drawn over the whole surface. render runs on the GL thread once per frame, after the
 * latest data has been bound as the texture on unit 0: row 0 holds the spectrum levels and row 1
 * the waveform, one unsigned byte per texel.
 */
public abstract class ShaderRenderer {
    /**
     * Two triangles as a strip covering clip space from (-1, -1) to (1, 1).
     */
    private static final float[] QUAD = new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    public ShaderRenderer() {
        quad.put(QUAD).position(0);
    }

    public abstract void render(int width, int height);

    /**
     * Draws the quad with program. resolution goes to u_resolution, bars[0] to u_bars and
     * bands[0] to u_bands, all as floats; the bound texture goes to u_texture.
     */
    protected void drawProgram(int program, int[] resolution, int[] bars, int[][] bands) {
        GLES20.glUseProgram(program);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "u_resolution"), resolution[0], resolution[1]);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_bars"), bars[0]);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "u_bands"), bands[0][0], bands[0][1]);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_texture"), 0);

        int position = GLES20.glGetAttribLocation(program, "a_position");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
    }
}
