package app.bus;

import androidx.annotation.NonNull;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ObjectEncoder;

/**
 * Provides an API for registering encoders for types.
 */
public interface EncoderConfig<T extends EncoderConfig<T>> {


    /**
     * Returns the config itself, typed by T, so calls can be chained. The encoder may accept a
     * supertype of the class.
     */
    @NonNull
    <U> T registerEncoder(@NonNull Class<U> cls, @NonNull ObjectEncoder<? super U> encoder);


    /**
     * The same for a ValueEncoder; also returns the config for chaining.
     */
    @NonNull
    <U> T registerEncoder(@NonNull Class<U> cls, @NonNull ValueEncoder<? super U> encoder);
}
