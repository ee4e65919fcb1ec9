package app.vpn.ui;

import app.apps.AppViewModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * The bound no-argument function references of the screens, one class for all of them; classId
 * picks the function: 12 is {@code AppViewModel::applyLater} (the apps screen's save button).
 */
public final class FunctionReference extends FunctionReferenceImpl implements Function0 {
    public final int classId;

    /**
     * arity, owner, name, signature and flags go to FunctionReferenceImpl, which uses them for the
     * reference's name and equality. classId only picks the body.
     */
    public FunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int classId) {
        super(arity, receiver, owner, name, signature, flags);
        this.classId = classId;
    }

    @Override
    public Object invoke() {
        // Only class id 12 is handled. Any other id throws when invoked, so a new reference needs
        // its own case here.
        switch (classId) {
            case 12:
                ((AppViewModel) this.receiver).applyLater();
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("No function reference with class id " + classId);
        }
    }
}
