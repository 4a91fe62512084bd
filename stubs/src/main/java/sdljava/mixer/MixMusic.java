// Stand-in for the sdljava SDL binding's MixMusic (SDL_mixer music): holds the file it was read from.
package sdljava.mixer;

public class MixMusic {
    final String file;
    final byte[] data;

    MixMusic(String file, byte[] data) {
        this.file = file;
        this.data = data;
    }

    @Override
    public String toString() {
        return "MixMusic[" + file + ", " + data.length + " bytes]";
    }
}
