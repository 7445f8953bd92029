/*
 * Stand-in for a software SM9 library's key agreement (com.sm9alg, not to be had here).
 * No package does SM9 pairings, so this is plain: the temporary points RA, RB are random
 * bytes, and both sides derive the same key as the SM3 KDF of IDA || IDB || RA || RB
 * (fm_jni_api.sm9AgreementKey, the rule the card stand-in follows too); no private key enters it.
 */
package com.sm9alg;

import com.fmjnicard.fm_jni_api;
import com.sm9alg.field.curve.CurveElement;

import java.security.SecureRandom;
import java.util.Arrays;

public class SM9Engine {
    private static final SecureRandom random = new SecureRandom();

    private static CurveElement randomPoint() {
        byte[] xy = new byte[64];
        random.nextBytes(xy);
        CurveElement point = new CurveElement();
        point.setFromBytes(xy, 0);
        return point;
    }

    public SM9SponsorData processSponsorS1(byte[] responseId, SM9KeyGenerator kgc) {
        SM9SponsorData data = new SM9SponsorData();
        data.responseId = responseId.clone();
        data.ra = randomPoint();
        return data;
    }

    public void initAgreementSponsor(SM9SponsorData data, CurveElement rb, SM9UserKeypair sponsorKey,
            byte[] sponsorId, int klenBits, byte[] sb) {
        data.rb = rb;
        data.sponsorId = sponsorId.clone();
        data.klenBits = klenBits;
        data.sb = sb;
    }

    /** checks the responder's hash value SB given to initAgreementSponsor, then gives the agreed key */
    public byte[] processSponsorS2(SM9KeyGenerator kgc, byte[] sa, SM9SponsorData data) throws Exception {
        if (data.rb == null)
            throw new Exception("sponsor step 2 before the responder's point");
        byte[] sb = new byte[32];
        byte[] key = fm_jni_api.sm9AgreementKey(data.sponsorId, data.responseId, data.ra.toBytes(), data.rb.toBytes(),
                data.klenBits / 8, sb);
        if (data.sb == null || !Arrays.equals(sb, data.sb))
            throw new Exception("the responder's hash value does not match");
        return key;
    }

    public void initAgreementReSponsorS1(SM9ReSponsorData data, CurveElement ra, SM9UserKeypair responseKey,
            byte[] sponsorId, byte[] responseId, int klenBits) {
        data.ra = ra;
        data.sponsorId = sponsorId.clone();
        data.responseId = responseId.clone();
        data.klenBits = klenBits;
        data.rb = randomPoint();
    }

    public byte[] processReSponsorS1(SM9KeyGenerator kgc, byte[] sb, SM9ReSponsorData data) throws Exception {
        return fm_jni_api.sm9AgreementKey(data.sponsorId, data.responseId, data.ra.toBytes(), data.rb.toBytes(),
                data.klenBits / 8, sb);
    }
}
