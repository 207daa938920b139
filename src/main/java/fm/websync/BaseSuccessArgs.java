package fm.websync;

import app.core.BaseTransport;

/*
      Base class for success argument objects.
    */
public abstract class BaseSuccessArgs extends BaseTransport {
}
