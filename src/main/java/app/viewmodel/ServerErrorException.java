/*
 * Throwable whose payload is a list of ErrorMessage objects; it serves as the error carried by
 * DataState for error and warning states.
 */
package app.viewmodel;

import com.sg.norsalor.coa.model.common.ErrorMessage;

import java.util.List;

public class ServerErrorException extends Throwable {

    private List<ErrorMessage> errors;

    public ServerErrorException(List<ErrorMessage> errorMessages) {

        this.errors = errorMessages;
    }


    public List<ErrorMessage> getErrors() {
        return errors;
    }


}
