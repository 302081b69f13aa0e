/*
 * Base unchecked exception for the adapter. When it is built from an ErrorCode, it stores the
 * code's name and any message arguments, and getMessage turns the name back into a message key
 * through ErrorCode.getMessageKey. It then resolves that key through a shared Spring message
 * source in the default locale. Instances built from a message or a cause alone fall back to the
 * standard Throwable message.
 */
package com.valmeto.fas.exterro.exception;

import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.exterro.enums.ErrorCode;

import java.util.Locale;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

public class ExterroRuntimeException extends  RuntimeException {
    /**
     * Looked up once, when the class is initialized, and shared by every instance and subclass.
     */
    private static ReloadableResourceBundleMessageSource messageSource = (ReloadableResourceBundleMessageSource)AMBeanFactory.get("messageSource");

    private static final long serialVersionUID = 744199539577981846L;
    /**
     * Empty by default, so the message is resolved without arguments unless the varargs
     * constructor supplies some.
     */
    private Object[] params = new Object[0];
    private String errorCode;

    public ExterroRuntimeException(ErrorCode code, Object... args) {
        setErrorCode(code);
        this.params = args;
    }

    public ExterroRuntimeException(ErrorCode code) {
        setErrorCode(code);
    }

    public ExterroRuntimeException(Throwable cause) {
        super(cause);
    }

    public ExterroRuntimeException(String mesage, Throwable cause) {
        super(mesage, cause);
    }

    public ExterroRuntimeException(ErrorCode code, Throwable cause) {
        super(cause);
        setErrorCode(code);
    }

    /**
     * @return the params
     */
    public Object[] getParams() {
        return this.params;
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        // Example: with code GUID_MISSING, the key exterro.error.guid.missing is filled with
        // params and formatted for the default locale; a key with no bundle entry returns the
        // lookup exception's own text instead.
        if (this.errorCode != null) {
            try {
                return ExterroRuntimeException.messageSource.getMessage(ErrorCode.getMessageKey(getErrorCode()), getParams(),
                        Locale.getDefault());
            } catch (NoSuchMessageException e) {
                return e.getMessage();
            }
        }
        return super.getMessage();
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    private void setErrorCode(ErrorCode code) {
        // The code must not be null, because calling name() on null throws NullPointerException
        // inside the constructor.
        this.errorCode = code.name();
    }
}
