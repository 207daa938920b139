package fm.icelink;

import static org.junit.Assert.*;

import org.junit.Test;

import com.adobe.fre.FREObject;

import fm.NullableInteger;

/**
 * The library's JSON for what the signalling carries: offers/answers and candidates; and the
 * byte arrays it hands the AIR runtime.
 */
public class SerializerTest
{
    @Test
    public void offerAnswerAndCandidateRoundTripThroughJson()
    {
        String sdp = "v=0\r\no=- 1 0 IN IP4 127.0.0.1\r\ns=IceLink\r\nt=0 0\r\n";
        OfferAnswer offer = new OfferAnswer();
        offer.setIsOffer(true);
        offer.setTieBreaker("5f1c");
        offer.setSdpMessage(sdp);

        OfferAnswer parsedOffer = OfferAnswer.fromJson(offer.toJson());
        assertTrue(parsedOffer.getIsOffer());
        assertEquals("5f1c", parsedOffer.getTieBreaker());
        assertEquals(sdp, parsedOffer.getSdpMessage());

        Candidate candidate = new Candidate();
        candidate.setSdpMediaIndex(new NullableInteger(0));
        candidate.setSdpCandidateAttribute("candidate:1 1 udp 2130706431 127.0.0.1 50102 typ host");

        Candidate parsedCandidate = Candidate.fromJson(candidate.toJson());
        assertEquals("a=candidate:1 1 udp 2130706431 127.0.0.1 50102 typ host", parsedCandidate.getSdpCandidateAttribute());
        assertEquals(0, parsedCandidate.getSdpMediaIndex().getValue());
    }

    @Test
    public void adobeByteArrayReadsFromTheOffsetToTheEnd()
    {
        FREObject bytes = AdobeUtil.fromData(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 });
        assertArrayEquals(new byte[] { 4, 5, 6, 7, 8, 9 }, AdobeUtil.toData(bytes, 4, -1));
    }
}
