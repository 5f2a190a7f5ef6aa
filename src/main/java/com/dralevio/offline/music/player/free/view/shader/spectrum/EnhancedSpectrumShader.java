/*
 * Spectrum renderer fixed to the enhanced_spectrum fragment resource, with bar and band counts
 * passed straight to SpectrumShader.
 */
package com.dralevio.offline.music.player.free.view.shader.spectrum;

import android.content.Context;

import com.dralevio.offline.music.player.free.R;

public class EnhancedSpectrumShader extends SpectrumShader {

    public EnhancedSpectrumShader(Context context, int barCount, int bandCount){
        super(context,barCount,bandCount, R.raw.enhanced_spectrum);
    }
}
