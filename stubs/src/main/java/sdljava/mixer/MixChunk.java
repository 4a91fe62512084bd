// Stand-in for the sdljava SDL binding's MixChunk (SDL_mixer sample): holds the file it was read from.
package sdljava.mixer;

public class MixChunk {
    final String file;
    final byte[] data;

    MixChunk(String file, byte[] data) {
        this.file = file;
        this.data = data;
    }

    @Override
    public String toString() {
        return "MixChunk[" + file + ", " + data.length + " bytes]";
    }
}
