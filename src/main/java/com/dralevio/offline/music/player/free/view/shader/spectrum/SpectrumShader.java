/*
 * Builds one shader program at construction from the shared vertex resource and a caller-chosen
 * fragment resource. On every render call it passes that program to the base class's drawProgram
 * with the surface size, the bar count, and the band count paired with the constant 2.
 */
package com.dralevio.offline.music.player.free.view.shader.spectrum;

import android.content.Context;

import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.view.shader.core.ShaderLoader;
import com.dralevio.offline.music.player.free.view.shader.core.ShaderRenderer;

public class SpectrumShader extends ShaderRenderer {
    private int program;
    private int barCount;
    private int bandCount;

    public SpectrumShader(Context context, int barCount, int bandCount, int fragmentRawId) {
        program = ShaderLoader.loadProgram(context, R.raw.vertext, fragmentRawId);
        this.barCount = barCount;
        this.bandCount = bandCount;
    }


    @Override
    public void render(int width, int height) {

        drawProgram(program, new int[]{width, height}, new int[]{barCount}, new int[][]{{bandCount, 2}});

    }
}
