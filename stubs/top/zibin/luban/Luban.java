// Stand-in for the Luban image compressor (top.zibin.luban), which no registry serves. It does the
// work for real: a file of at most ignoreBy KB is handed back as is; a larger one is decoded,
// sampled down so its longer side is at most 1280 px and written as a JPEG (quality 60) to
// <cacheDir>/luban/<time>.jpg. A missing file or one that is not an image ends in onError.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private Luban() {}

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private File source;
        private int ignoreByKb = 100;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder load(String path) {
            // Each call replaces the one source kept here, so only the last file loaded is
            // compressed, whereas the library's builder collects every loaded path and compresses
            // each in turn.
            this.source = path == null ? null : new File(path);
            return this;
        }

        public Builder load(File file) {
            this.source = file;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final OnCompressListener l = listener;
            final File src = source;
            final int ignoreBy = ignoreByKb;
            final Handler main = new Handler(Looper.getMainLooper());
            // onStart runs at once on the thread that calls launch, before the worker thread
            // starts, whereas the library sends it through its main-thread handler from the
            // worker.
            if (l != null) l.onStart();
            new Thread(() -> {
                File result;
                try {
                    result = compress(src, ignoreBy);
                } catch (Throwable e) {
                    if (l != null) main.post(() -> l.onError(e));
                    return;
                }
                final File out = result;
                if (l != null) main.post(() -> l.onSuccess(out));
            }, "luban").start();
        }

        private File compress(File src, int ignoreBy) throws IOException {
            if (src == null || !src.isFile()) {
                throw new IOException("Image file does not exist: " + src);
            }
            if (src.length() <= ignoreBy * 1024L) {
                return src;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // decodeFile closes its stream through libcore, which Robolectric on Java 17 cannot do
            // without --add-opens java.base/java.io; the bytes are read here instead.
            byte[] bytes = java.nio.file.Files.readAllBytes(src.toPath());
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("Not an image: " + src);
            }
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            int sample = 1;
            while (longer / sample > MAX_SIDE) sample *= 2;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            if (bitmap == null) {
                throw new IOException("Not an image: " + src);
            }
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (side > MAX_SIDE) {
                float scale = MAX_SIDE / (float) side;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                if (scaled != bitmap) bitmap.recycle();
                bitmap = scaled;
            }

            File dir = new File(context.getCacheDir(), "luban");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            File out = new File(dir, System.currentTimeMillis() + ".jpg");
            for (int i = 1; out.exists(); i++) {
                out = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
            }
            try (OutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                    throw new IOException("JPEG encoding failed: " + src);
                }
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
