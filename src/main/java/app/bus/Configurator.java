package app.bus;

import androidx.annotation.NonNull;

/**
 * Implemented by objects that register their encoders with an encoder config.
 */
public interface Configurator {

    /**
     * Each implementation adds its own encoders to the given config and returns nothing.
     */
    void configure(@NonNull EncoderConfig<?> encoderConfig);
}
