// Fragment shader (GLSL ES 1.00, OpenGL ES 2.0): a spectrum drawn as vertical bars.
// u_resolution  surface size in pixels
// u_bars        number of bars wanted (clamped to 1..64)
// u_bands       (.., rows): rows of u_texture; row 0 holds the spectrum levels, 0..1 per texel
// u_texture     the data texture (luminance), bound on unit 0
precision mediump float;

uniform vec2 u_resolution;
uniform float u_bars;
uniform vec2 u_bands;
uniform sampler2D u_texture;

void main() {
    vec2 uv = gl_FragCoord.xy / u_resolution;
    float bars = clamp(u_bars, 1.0, 64.0);
    float index = floor(uv.x * bars);
    float inside = fract(uv.x * bars);
    float rows = max(u_bands.y, 1.0);
    float level = texture2D(u_texture, vec2((index + 0.5) / bars, 0.5 / rows)).r;
    // lit: within the middle 70% of the bar's slot and below its level
    float lit = step(0.15, inside) * step(inside, 0.85) * step(uv.y, level);
    vec3 color = mix(vec3(0.004, 0.796, 0.992), vec3(1.0, 0.3, 0.55), uv.y);
    gl_FragColor = vec4(color * lit, lit);
}
