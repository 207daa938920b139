package app.core;

import fm.websync.BaseSuccessArgs;

/**
 * Success arguments that carry nothing more.
 */
public class EmptySuccessArgs extends BaseSuccessArgs {
}
