package unnamed;

/** One proof request from the KYC hub: its id, its type and the error the server set, if any. */
public class KycProof {
    private String proofId;
    private String proofType;
    private String error;

    public String getProofId() {
        return proofId;
    }

    public void setProofId(String proofId) {
        this.proofId = proofId;
    }

    public String getProofType() {
        return proofType;
    }

    public void setProofType(String proofType) {
        this.proofType = proofType;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
