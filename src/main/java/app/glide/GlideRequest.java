/*
 * Wraps Glide's RequestBuilder so that chained option and load calls return a GlideRequest instead
 * of the base builder type, letting callers keep chaining on this subclass. Each option and load
 * override passes its arguments unchanged to the superclass and casts the result. Only
 * getDownloadOnlyRequest builds a new object instead. No state is kept here beyond what
 * RequestBuilder already holds. The unchecked casts hold as long as the superclass returns this
 * builder or a clone of it, and Object.clone keeps the runtime class, so clones are GlideRequests
 * too.
 */
package app.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * TranscodeType is the resource type handed to the target, such as Drawable, Bitmap or File; every
 * method keeps it fixed except getDownloadOnlyRequest, which switches to File.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Builds a fresh request tied to a Glide instance and request manager; all four arguments go
     * straight to RequestBuilder, which holds them for the rest of this builder's life.
     */
    public GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
    /**
     * Copy constructor: takes the model, options and listeners of another builder but decodes to
     * transcodeClass, so one builder's setup can be reused for a different output type.
     */
    public GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> getDownloadOnlyRequest() {
        // Copies this builder into a File-typed request, then applies the fixed download-only
        // options on top. Because apply here is this class's override, the result is already a
        // GlideRequest<File> and needs no cast at this level. Options set on this builder carry
        // over unless the download-only options replace them.
        return new GlideRequest<>(File.class, this).apply(RequestBuilder.DOWNLOAD_ONLY_OPTIONS);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Scales the target size before loading; for example, 0.5 applied to a 200x100 target
        // loads at 100x50.
        return (GlideRequest<TranscodeType>)super.sizeMultiplier(sizeMultiplier);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequest<TranscodeType>)super.useUnlimitedSourceGeneratorsPool(flag);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest<TranscodeType>)super.useAnimationPool(flag);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (GlideRequest<TranscodeType>)super.onlyRetrieveFromCache(flag);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>)super.diskCacheStrategy(strategy);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>)super.priority(priority);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
        // Varargs form: every given bitmap transformation is applied in order, and together they
        // replace any earlier transform set on this builder.
        return (GlideRequest<TranscodeType>)super.transform(transformations);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequest<TranscodeType>)super.encodeFormat(format);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>)super.downsample(strategy);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
        return (GlideRequest<TranscodeType>)super.format(format);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> frame(long frameTimeMicros) {
        // Selects a video frame by time in microseconds; for example, 1500000 picks the frame at
        // 1.5 seconds.
        return (GlideRequest<TranscodeType>)super.frame(frameTimeMicros);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
        return (GlideRequest<TranscodeType>)super.signature(signature);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        // Loads a separate request in parallel as a preview. Passing null clears any thumbnail
        // request set earlier.
        return (GlideRequest<TranscodeType>)super.thumbnail(thumbnailRequest);
    }
    @NonNull
    @CheckResult
    @SuppressWarnings(value = { "unchecked", "CheckResult" })
    @Override
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        // Loads a thumbnail of the same model at a fraction of the target size; for example, 0.25
        // with a 400x300 target gives a 100x75 preview.
        return (GlideRequest<TranscodeType>)super.thumbnail(sizeMultiplier);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        // Sets the class that the decoded resource must have, which narrows which decoders can
        // serve this request.
        return (GlideRequest<TranscodeType>)super.decode(resourceClass);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> timeout(int timeoutMs) {
        // Timeout in milliseconds, passed through unchanged; any range check happens in the
        // superclass.
        return (GlideRequest<TranscodeType>)super.timeout(timeoutMs);
    }
    @NonNull
    @CheckResult
    @Override
    public <T> GlideRequest<TranscodeType> set(@NonNull Option<T> option, @NonNull T value) {
        // The generic T ties the value's type to the option's type, so a mismatched pair fails at
        // compile time rather than when decoding.
        return (GlideRequest<TranscodeType>)super.set(option, value);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        return (GlideRequest<TranscodeType>)super.disallowHardwareConfig();
    }
    @NonNull
    @CheckResult
    @Override
    public <T> GlideRequest<TranscodeType> transform(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        return (GlideRequest<TranscodeType>)super.transform(resourceClass, transformation);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> encodeQuality(int quality) {
        // Quality used when bitmaps are compressed for the cache, on Android's Bitmap.compress
        // scale of 0 to 100.
        return (GlideRequest<TranscodeType>)super.encodeQuality(quality);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>)super.fallback(drawable);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
        // Used when the model passed to load is null, as distinct from error, which covers failed
        // loads.
        return (GlideRequest<TranscodeType>)super.fallback(resourceId);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> theme(@NonNull Resources.Theme theme) {
        return (GlideRequest<TranscodeType>)super.theme(theme);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> options) {
        // Decides how the loaded resource is shown on the target; the wildcard lets options
        // written for a supertype of TranscodeType be reused here.
        return (GlideRequest<TranscodeType>)super.transition(options);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>)super.transform(transformation);
    }
    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        // Unlike transform, an optional transform is skipped, without failing, for resource types
        // it cannot handle.
        return (GlideRequest<TranscodeType>)super.optionalTransform(resourceClass, transformation);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>)super.optionalTransform(transformation);
    }
    @NonNull
    @CheckResult
    @SuppressWarnings(value = { "unchecked", "varargs" })
    @SafeVarargs
    @Override
    public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... thumbnails) {
        // Final because @SafeVarargs needs a method that cannot be overridden. The thumbnails are
        // tried as a chain of fallback previews.
        return (GlideRequest<TranscodeType>)super.thumbnail(thumbnails);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Replaces any listeners already set with this one, while addListener below appends to
        // them; a null argument here leaves the request with no listener.
        return (GlideRequest<TranscodeType>)super.listener(requestListener);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>)super.addListener(requestListener);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> override(int width, int height) {
        // Loads at this fixed width and height in pixels, regardless of the size of the target
        // view.
        return (GlideRequest<TranscodeType>)super.override(width, height);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> override(int size) {
        // Square shorthand: 300 behaves like override(300, 300).
        return (GlideRequest<TranscodeType>)super.override(size);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        // Merges another options object into this builder; values set in options win over the ones
        // already present. The cast is safe because the superclass returns this builder or a clone
        // of it.
        return (GlideRequest<TranscodeType>)super.apply(options);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>)super.placeholder(drawable);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>)super.centerCrop();
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>)super.centerInside();
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest<TranscodeType>)super.circleCrop();
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>)super.fitCenter();
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        // Optional variant of centerCrop: it is applied only where a matching transformation
        // exists for the decoded type, and otherwise the resource passes through unchanged.
        return (GlideRequest<TranscodeType>)super.optionalCenterCrop();
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>)super.optionalCenterInside();
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        return (GlideRequest<TranscodeType>)super.optionalCircleCrop();
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>)super.optionalFitCenter();
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> dontTransform() {
        // Removes every transformation set so far, including any that a view's scale type would
        // otherwise add.
        return (GlideRequest<TranscodeType>)super.dontTransform();
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> dontAnimate() {
        return (GlideRequest<TranscodeType>)super.dontAnimate();
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>)super.placeholder(resourceId);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> errorBuilder) {
        return (GlideRequest<TranscodeType>)super.error(errorBuilder);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>)super.error(drawable);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>)super.error(resourceId);
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        // Object.clone keeps the runtime class, so the copy is a GlideRequest and the cast cannot
        // fail. Clone before changing a builder that is shared between call sites, so the other
        // users do not see the change.
        return (GlideRequest<TranscodeType>)super.clone();
    }
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
        return (GlideRequest<TranscodeType>)super.skipMemoryCache(skip);
    }
    @NonNull
    @CheckResult
    @Deprecated
    @Override
    public GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Deprecated alias for transform with several transformations; new code should call
        // transform instead.
        return (GlideRequest<TranscodeType>)super.transforms(transformations);
    }
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        // A Bitmap model is already in memory, so no source fetch is needed, only the chained
        // options and transformations.
        return (GlideRequest<TranscodeType>)super.load(bitmap);
    }
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>)super.load(drawable);
    }
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        // The string is treated as a model, such as a URL or file path, and the registered loaders
        // decide how to fetch it.
        return (GlideRequest<TranscodeType>)super.load(string);
    }
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>)super.load(uri);
    }
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest<TranscodeType>)super.load(file);
    }
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        // The Integer is a raw or drawable resource id; it is boxed so that null can stand for a
        // missing model.
        return (GlideRequest<TranscodeType>)super.load(resourceId);
    }
    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable URL url) {
        // Deprecated URL entry point; the same address can be passed as a String or Uri instead.
        return (GlideRequest<TranscodeType>)super.load(url);
    }
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
        // Raw encoded image bytes. They are already in memory, so there is nothing to fetch from
        // an outside source.
        return (GlideRequest<TranscodeType>)super.load(model);
    }
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        // Catch-all model: the runtime type of the object picks the loader, so it must be a type
        // that Glide has a loader registered for.
        return (GlideRequest<TranscodeType>)super.load(model);
    }
}
