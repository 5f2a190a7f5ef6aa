// Vertex shader (GLSL ES 1.00, OpenGL ES 2.0): passes the full-screen quad through.
// ShaderRenderer feeds a_position with the corners (-1,-1)..(1,1) as a triangle strip.
attribute vec2 a_position;

void main() {
    gl_Position = vec4(a_position, 0.0, 1.0);
}
