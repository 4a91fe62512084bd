// Stand-in for the sdljava SDL binding's SDLMixer (SDL_mixer): a silent mixer, with no sound device,
// that reads the files and keeps the channel and music state.
package sdljava.mixer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import sdljava.SDLException;

public class SDLMixer {
    private static final int MAX_VOLUME = 128;
    private static boolean open;
    private static MixChunk[] channels = new MixChunk[8]; // last chunk played on each channel
    private static int[] volumes = filled(8, MAX_VOLUME);
    private static MixMusic music;
    private static boolean musicPlaying, musicPaused;

    public static synchronized void openAudio(int frequency, int format, int channelCount, int chunkSize) throws SDLException {
        if (frequency <= 0 || channelCount < 1 || chunkSize <= 0) throw new SDLException("Invalid audio parameters");
        open = true;
    }

    /** Sets the number of mixing channels (a negative count only queries it); returns the count. */
    public static synchronized int allocateChannels(int n) {
        if (n < 0) return channels.length;
        int old = channels.length;
        channels = Arrays.copyOf(channels, n);
        volumes = Arrays.copyOf(volumes, n);
        if (n > old) Arrays.fill(volumes, old, n, MAX_VOLUME);
        return n;
    }

    /** Sets the volume (0..128, negative only queries) of a channel, or of all with -1; returns the old one. */
    public static synchronized int volume(int channel, int vol) {
        if (channel == -1) {
            int sum = 0;
            for (int v : volumes) sum += v;
            if (vol >= 0) Arrays.fill(volumes, Math.min(vol, MAX_VOLUME));
            return volumes.length == 0 ? 0 : sum / volumes.length;
        }
        if (channel < 0 || channel >= volumes.length) return 0;
        int old = volumes[channel];
        if (vol >= 0) volumes[channel] = Math.min(vol, MAX_VOLUME);
        return old;
    }

    /** Reads a WAV (or AIFF, VOC, Ogg) file; missing, unreadable or not a sound file throws. */
    public static MixChunk loadWAV(String file) throws SDLException {
        byte[] d = read(file);
        String head = new String(d, 0, Math.min(d.length, 19), StandardCharsets.ISO_8859_1);
        boolean known = head.startsWith("RIFF") && head.startsWith("WAVE", 8)
                || head.startsWith("FORM") || head.startsWith("OggS") || head.startsWith("Creative Voice File");
        if (!known) throw new SDLException("Unrecognized sound file type: " + file);
        return new MixChunk(file, d);
    }

    /** Reads a music file (any format, not decoded); missing, unreadable or empty throws. */
    public static MixMusic loadMUS(String file) throws SDLException {
        byte[] d = read(file);
        if (d.length == 0) throw new SDLException("Unrecognized music format: " + file);
        return new MixMusic(file, d);
    }

    /** "Plays" chunk on channel (-1: the first free one); returns the channel used. */
    public static synchronized int playChannel(int channel, MixChunk chunk, int loops) throws SDLException {
        if (chunk == null) throw new SDLException("Tried to play a NULL chunk");
        if (channel == -1) {
            channel = Arrays.asList(channels).indexOf(null);
            if (channel < 0) throw new SDLException("No free channels available");
        }
        if (channel < 0 || channel >= channels.length) throw new SDLException("Invalid channel " + channel);
        channels[channel] = chunk;
        return channel;
    }

    public static synchronized void haltMusic() {
        musicPlaying = false;
        musicPaused = false;
    }

    /** Nothing to release: the music's bytes are left to the garbage collector. */
    public static synchronized void freeMusic(MixMusic m) {
        if (music == m) haltMusic();
    }

    public static synchronized void fadeInMusic(MixMusic m, int loops, int ms) throws SDLException {
        if (m == null) throw new SDLException("music parameter was NULL");
        music = m;
        musicPlaying = true;
        musicPaused = false;
    }

    public static synchronized void pauseMusic() {
        if (musicPlaying) musicPaused = true;
    }

    public static synchronized void resumeMusic() {
        musicPaused = false;
    }

    private static byte[] read(String file) throws SDLException {
        try {
            return Files.readAllBytes(Path.of(file));
        } catch (Exception e) {
            throw new SDLException("Couldn't open " + file + ": " + e, e);
        }
    }

    private static int[] filled(int n, int v) {
        int[] a = new int[n];
        Arrays.fill(a, v);
        return a;
    }
}
