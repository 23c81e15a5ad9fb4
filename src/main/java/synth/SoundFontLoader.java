/*
 * Loads the whole stream into memory, checks the RIFF sfbk header and maps every non-LIST chunk by
 * its id. It then rebuilds presets from the pdta records: each preset header gives a range of
 * preset bags, each bag's instrument gives a range of instrument bags, and each instrument bag
 * that names a sample becomes one SoundFont.Zone. The global zones of preset and instrument act as
 * defaults under the local generators. Missing chunks, truncated chunks and a font with no presets
 * are reported as IOException.
 */
package synth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a SoundFont 2 file (RIFF "sfbk"): the samples of its sdta list and the presets,
 * instruments and zones of its pdta list. Of the generators, key and velocity ranges, tuning,
 * root key, sample modes and attenuation are kept.
 */
public class SoundFontLoader {
    /**
     * Operator numbers of the SoundFont 2 generators this loader reads; generators with any other
     * operator are stored but never used.
     */
    private static final int GEN_INSTRUMENT = 41;
    private static final int GEN_KEY_RANGE = 43;
    private static final int GEN_VELOCITY_RANGE = 44;
    private static final int GEN_ATTENUATION = 48;
    private static final int GEN_COARSE_TUNE = 51;
    private static final int GEN_FINE_TUNE = 52;
    private static final int GEN_SAMPLE_ID = 53;
    private static final int GEN_SAMPLE_MODES = 54;
    private static final int GEN_ROOT_KEY = 58;

    private SoundFont soundFont;

    public void read(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[65536];
        // The stream is read until read returns 0 or less, and closed only after a complete read.
        for (int n; (n = stream.read(chunk)) > 0; ) {
            bytes.write(chunk, 0, n);
        }
        stream.close();
        ByteBuffer file = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // The size of the outer RIFF chunk is not checked; its sub-chunks are walked up to the end
        // of the buffer.
        if (file.remaining() < 12 || !"RIFF".equals(fourCc(file, 0)) || !"sfbk".equals(fourCc(file, 8))) {
            throw new IOException("Not a SoundFont 2 file");
        }
        Map<String, ByteBuffer> chunks = new HashMap<>();
        // Chunks are keyed by id alone, so a later chunk with the same id replaces an earlier one.
        collectChunks(file, 12, file.limit(), chunks);
        for (String name : new String[] {"smpl", "phdr", "pbag", "pgen", "inst", "ibag", "igen", "shdr"}) {
            if (!chunks.containsKey(name)) {
                throw new IOException("SoundFont without " + name);
            }
        }
        ByteBuffer smpl = chunks.get("smpl");
        // An odd trailing byte is dropped, and the short view keeps the little-endian order set on
        // the slice.
        short[] samples = new short[smpl.remaining() / 2];
        smpl.asShortBuffer().get(samples);
        soundFont = new SoundFont(samples, readPresets(chunks));
    }

    public SoundFont getSoundFont() {
        return soundFont;
    }

    private static String fourCc(ByteBuffer buffer, int at) {
        byte[] id = new byte[4];
        for (int i = 0; i < 4; i++) {
            id[i] = buffer.get(at + i);
        }
        return new String(id, StandardCharsets.US_ASCII);
    }

    /**
     * Walks the chunks from start to end, descending into LIST chunks.
     */
    private static void collectChunks(ByteBuffer file, int start, int end, Map<String, ByteBuffer> out) throws IOException {
        int at = start;
        // Eight bytes are needed for a chunk id and size, so a shorter tail is ignored.
        while (at + 8 <= end) {
            String id = fourCc(file, at);
            int size = file.getInt(at + 4);
            // A negative size or a chunk reaching past its parent would make the buffer reads
            // below fail, so both are reported as truncation.
            if (size < 0 || at + 8 + size > end) {
                throw new IOException("Truncated chunk " + id);
            }
            if ("LIST".equals(id)) {
                // A LIST chunk's data starts with a four-byte list type, which is skipped; sdta
                // and pdta are flattened into one map.
                collectChunks(file, at + 12, at + 8 + size, out);
            } else {
                // The chunk gets a duplicate with its own position and limit, so the shared file
                // buffer is never moved.
                ByteBuffer data = file.duplicate();
                data.position(at + 8).limit(at + 8 + size);
                out.put(id, data.slice().order(ByteOrder.LITTLE_ENDIAN));
            }
            // Chunks are padded to even length, so a size of 5 advances 8 + 5 + 1 = 14 bytes.
            at += 8 + size + (size & 1);
        }
    }

    /**
     * The generators of each bag (zone) in a bag chunk, as operator to amount.
     */
    private static List<Map<Integer, Integer>> readZones(ByteBuffer bags, ByteBuffer generators) {
        List<Map<Integer, Integer>> zones = new ArrayList<>();
        // Each bag record is 4 bytes, whose first short is the index of its first generator.
        int count = bags.limit() / 4;
        // The last bag only marks where the previous bag's generators end, so n records give n - 1
        // zones.
        for (int bag = 0; bag + 1 < count; bag++) {
            Map<Integer, Integer> zone = new HashMap<>();
            int from = bags.getShort(bag * 4) & 0xffff;
            // A bag's generators run up to the next bag's starting index.
            int to = bags.getShort(bag * 4 + 4) & 0xffff;
            for (int gen = from; gen < to && gen * 4 + 4 <= generators.limit(); gen++) {
                // The operator is read unsigned, but the amount stays a signed short, so negative
                // tunings survive and packed ranges must be masked later.
                zone.put(generators.getShort(gen * 4) & 0xffff, (int) generators.getShort(gen * 4 + 2));
            }
            zones.add(zone);
        }
        return zones;
    }

    private List<SoundFont.Preset> readPresets(Map<String, ByteBuffer> chunks) throws IOException {
        List<Map<Integer, Integer>> presetZones = readZones(chunks.get("pbag"), chunks.get("pgen"));
        List<Map<Integer, Integer>> instrumentZones = readZones(chunks.get("ibag"), chunks.get("igen"));
        ByteBuffer inst = chunks.get("inst");
        ByteBuffer phdr = chunks.get("phdr");
        List<SoundFont.Preset> presets = new ArrayList<>();
        // Each preset header is 38 bytes, and the last one only closes the list, so a preset is
        // read only when a following header exists.
        for (int p = 0; (p + 2) * 38 <= phdr.limit(); p++) {
            int at = p * 38;
            // Offset 22 holds the bank and offset 20 the program number.
            SoundFont.Preset preset = new SoundFont.Preset(phdr.getShort(at + 22) & 0xffff,
                    phdr.getShort(at + 20) & 0xffff);
            List<Map<Integer, Integer>> zones = presetZones.subList(
                    phdr.getShort(at + 24) & 0xffff, phdr.getShort(at + 38 + 24) & 0xffff);
            // A first zone with no instrument is the preset's global zone; it is also skipped by
            // the loop below because it has no instrument.
            Map<Integer, Integer> global = !zones.isEmpty() && !zones.get(0).containsKey(GEN_INSTRUMENT)
                    ? zones.get(0) : new HashMap<>();
            for (Map<Integer, Integer> zone : zones) {
                Integer instrument = zone.get(GEN_INSTRUMENT);
                // Instrument records are 22 bytes, and the next record is needed for the end of
                // the bag range, hence the + 2.
                if (instrument == null || (instrument + 2) * 22 > inst.limit()) {
                    continue;
                }
                List<Map<Integer, Integer>> instZones = instrumentZones.subList(
                        inst.getShort(instrument * 22 + 20) & 0xffff, inst.getShort(instrument * 22 + 42) & 0xffff);
                // A first instrument zone without a sample is that instrument's global zone.
                Map<Integer, Integer> instGlobal = !instZones.isEmpty() && !instZones.get(0).containsKey(GEN_SAMPLE_ID)
                        ? instZones.get(0) : new HashMap<>();
                for (Map<Integer, Integer> instZone : instZones) {
                    if (instZone.containsKey(GEN_SAMPLE_ID)) {
                        // Local generators override their global zone on each level before
                        // makeZone combines the two levels.
                        preset.zones.add(makeZone(chunks.get("shdr"), merge(global, zone), merge(instGlobal, instZone)));
                    }
                }
            }
            presets.add(preset);
        }
        if (presets.isEmpty()) {
            throw new IOException("SoundFont without presets");
        }
        return presets;
    }

    private static Map<Integer, Integer> merge(Map<Integer, Integer> global, Map<Integer, Integer> local) {
        Map<Integer, Integer> merged = new HashMap<>(global);
        merged.putAll(local);
        return merged;
    }

    /**
     * Preset generators add to the instrument's, except ranges, which intersect.
     */
    private static SoundFont.Zone makeZone(ByteBuffer shdr, Map<Integer, Integer> preset, Map<Integer, Integer> instrument) {
        SoundFont.Zone zone = new SoundFont.Zone();
        // Sample headers are 46 bytes: start, end, loop start, loop end and sample rate are ints
        // at offsets 20 to 36, then the original key and a signed pitch correction.
        int at = instrument.get(GEN_SAMPLE_ID) * 46;
        zone.start = shdr.getInt(at + 20);
        zone.end = shdr.getInt(at + 24);
        zone.loopStart = shdr.getInt(at + 28);
        zone.loopEnd = shdr.getInt(at + 32);
        zone.sampleRate = shdr.getInt(at + 36);
        // A root key generator of -1 or absent leaves the sample header's original key in use.
        zone.rootKey = instrument.containsKey(GEN_ROOT_KEY) && instrument.get(GEN_ROOT_KEY) >= 0
                ? instrument.get(GEN_ROOT_KEY) : shdr.get(at + 40) & 0xff;
        // The pitch correction is a signed byte, so a negative correction lowers tuneCents.
        zone.tuneCents = shdr.get(at + 41);
        // Tuning and attenuation sum over both levels, while ranges intersect; preset 60 cB plus
        // instrument 40 cB gives 100.
        for (Map<Integer, Integer> generators : new Map[] {preset, instrument}) {
            zone.tuneCents += 100 * generators.getOrDefault(GEN_COARSE_TUNE, 0) + generators.getOrDefault(GEN_FINE_TUNE, 0);
            zone.attenuation += generators.getOrDefault(GEN_ATTENUATION, 0);
            // A range amount packs the low key in its low byte and the high key in its high byte,
            // so the default 0x7f00 is 0 to 127 and 60 * 256 + 36 is 36 to 60.
            int keys = generators.getOrDefault(GEN_KEY_RANGE, 0x7f00);
            zone.keyLow = Math.max(zone.keyLow, keys & 0xff);
            zone.keyHigh = Math.min(zone.keyHigh, (keys >> 8) & 0xff);
            int velocities = generators.getOrDefault(GEN_VELOCITY_RANGE, 0x7f00);
            zone.velocityLow = Math.max(zone.velocityLow, velocities & 0xff);
            zone.velocityHigh = Math.min(zone.velocityHigh, (velocities >> 8) & 0xff);
        }
        // Sample modes 1 and 3 both have bit 0 set and loop; an empty or inverted loop plays
        // through once instead.
        zone.looping = (instrument.getOrDefault(GEN_SAMPLE_MODES, 0) & 1) != 0 && zone.loopEnd > zone.loopStart;
        return zone;
    }
}
