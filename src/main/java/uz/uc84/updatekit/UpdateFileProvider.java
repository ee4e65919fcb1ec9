package uz.uc84.updatekit;

import androidx.core.content.FileProvider;

/**
 * File provider for update files; the no-argument constructor is what the platform uses to create
 * it.
 */
public final class UpdateFileProvider extends FileProvider {
    public UpdateFileProvider() {
        // Resource id of the provider's file paths configuration.
        super(2131820549);
    }
}
