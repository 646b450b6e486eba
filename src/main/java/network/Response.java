package network;

/**
 * The result of an ad request as the ad lambdas read it: whether it succeeded and the parsed body.
 * Written from its callers (AdInfoLambda, AdInfoListLambda, PopUpAdLambda), built from the
 * Retrofit response of app.fido.util.AdService.
 */
public final class Response<T> {
    public final Status status;
    public final T data;

    public Response(retrofit2.Response<T> response) {
        this.status = response.isSuccessful() ? Status.SUCCESS : Status.ERROR;
        this.data = response.body();
    }

    public enum Status {
        SUCCESS, ERROR;

        public boolean isSuccessful() {
            return this == SUCCESS;
        }
    }
}
