/*
 * Runs the real DatabaseManager under Robolectric. Each test parses a JSON fixture into a trip, an
 * award overview, a mobility profile or a regular trip, stores it through the manager, and reads
 * it back. The fixtures use single quotes, which org.json's parser accepts, and they build on one
 * another: TRIP and REGULAR_TRIP embed HOME, WORK and SEGMENTS. The assertions pin two conversions
 * the stored data goes through: times sent in seconds come back in milliseconds, and per-modality
 * figures are summed into the profile totals.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.lanbetec.movesmarter.measurement.domain.AwardOverview;
import nl.lanbetec.movesmarter.measurement.domain.MobilityProfile;
import nl.lanbetec.movesmarter.measurement.domain.PersonalPlace;
import nl.lanbetec.movesmarter.measurement.domain.ProfileMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.RegularTrip;
import nl.lanbetec.movesmarter.measurement.domain.SLAward;
import nl.lanbetec.movesmarter.measurement.domain.SLIncentive;
import nl.lanbetec.movesmarter.measurement.domain.SLMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.SLModalityStatistic;
import nl.lanbetec.movesmarter.measurement.domain.SLPersonalPlace;
import nl.lanbetec.movesmarter.measurement.domain.SLRegularTrip;
import nl.lanbetec.movesmarter.measurement.domain.SLTrip;
import nl.lanbetec.movesmarter.measurement.domain.Trip2;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.DecisionLevel;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Server JSON becomes domain objects, is stored, and is loaded back.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {

  /**
   * HOME has level 2 and carries lastChanged and stayDuration, which WORK lacks; the MANUAL filter
   * in the places test is expected to return only this place.
   */
  private static final String HOME = "{'id':11,'name':'Home','type':'home','level':2,'latitude':52.0,'longitude':5.0,"
      + "'lastChanged':100,'stayPercentage':0.6,'stayDuration':3600}";
  private static final String WORK = "{'id':12,'name':'Work','type':'work','level':1,'latitude':52.1,'longitude':5.1,"
      + "'stayPercentage':0.3}";
  /**
   * Two segments holding two points and one point; loading flattens them into three points, so
   * index 1 is 52.05/5.05 from the first segment.
   */
  private static final String SEGMENTS = "[{'locations':[{'latitude':52.0,'longitude':5.0},{'latitude':52.05,'longitude':5.05}]},"
      + "{'locations':[{'latitude':52.1,'longitude':5.1}]}]";
  /**
   * time 1000 and validity 600 are seconds and load as 1000000 and 600000 ms; id 77 is the server
   * id used for the lookups below.
   */
  private static final String TRIP = "{'id':77,'time':1000,'validity':600,'timezone':3600,'quality':1,'reading':{"
      + "'averageSpeed':5,'totalDistance':3000,'tripType':2,'tripModality':2,'tripModalityLevel':2,'userRole':1,"
      + "'tripMainObjective':1,'groupId':'g1','tripPlaces':[" + HOME + "," + WORK + "],'infraSegments':" + SEGMENTS + "}}";
  /**
   * departureTime 28800 s loads as 28800000 ms, and tripModality 2 is expected to load as
   * ModalityType.BIKE.
   */
  private static final String REGULAR_TRIP = "{'id':9,'tripName':'To work','weekDay':1,'departureTime':28800,"
      + "'arrivalTime':30600,'totalCount':12,'travelTime':1800,'totalDistance':8000,'lastChanged':1000,'tripModality':2,"
      + "'viaName':'Centrum','tripPlaces':[" + HOME + "," + WORK + "],'infraSegments':" + SEGMENTS + "}";
  /**
   * The incentive refers to owner 4, type 6, point type 3 and badge 1 by id only, and the loaded
   * incentive is expected to carry their names from the same overview; the award names no badge,
   * while the summary names badge 1.
   */
  private static final String OVERVIEW = "{'badges':[{'id':1,'name':'Gold'}],'medals':[{'id':2,'name':'Star'}],"
      + "'pointTypes':[{'id':3,'name':'Points'}],'incentiveProviders':[{'id':4,'name':'City'}],"
      + "'incentiveTypes':[{'id':6,'name':'Cycling'}],'incentives':[{'id':10,'name':'Bike more','description':'Cycle',"
      + "'startDate':100,'endDate':200,'owner':{'id':4},'incentiveTypes':[{'id':6}],"
      + "'reward':{'unitType':0,'units':5,'pointType':{'id':3},'badge':{'id':1}}}],"
      + "'awards':[{'id':20,'timestamp':150,'reason':'10 trips','incentive':{'id':10},'unitType':0,'units':5,"
      + "'pointType':{'id':3},'user':{'id':8},'trips':[{'id':77,'time':1000,'validity':600}]}],"
      + "'awardsSummaries':[{'unitType':1,'units':2,'badge':{'id':1}}],"
      + "'spentAwards':[{'id':30,'timestamp':160,'unitType':0,'units':3,'description':'Coffee','pointType':{'id':3}}]}";

  /**
   * The counts asserted below assume each test starts with nothing stored.
   */
  private final DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());

  @After
  public void close() {
    // Closes the database behind the shared instance after every test.
    db.close();
  }

  private void storeServerTrip() throws Exception {
    // mergeTrips takes a list of SLMeasurement, so the single parsed Trip2 is wrapped.
    db.mergeTrips(Collections.<SLMeasurement>singletonList(new Trip2(new JSONObject(TRIP))));
  }

  @Test
  public void serverTripKeepsPlacesSegmentsAndGroup() throws Exception {
    storeServerTrip();

    // loadTrip takes the local row id, so server id 77 is first mapped through
    // findTripIdByIzoneId; the segment queries below take the server id directly.
    SLMeasurement loaded = db.loadTrip(db.findTripIdByIzoneId(77));
    assertEquals(1000000L, loaded.getTimestamp());
    assertEquals(Long.valueOf(600000L), loaded.getValidity());
    SLTrip trip = (SLTrip) loaded.getReading();
    assertEquals("g1", trip.getGroupId());
    assertEquals(Arrays.asList("Home", "Work"), Arrays.asList(trip.getPlaces().get(0).getName(), trip.getPlaces().get(1).getName()));
    // Two locations from the first segment plus one from the second give 3.
    assertEquals(3, db.loadTripSegmentLocations(77).size());
    assertEquals(52.05, db.loadTripSegmentLocations(77).get(1).getLatitude(), 1e-9);
    // The group id must also survive this list query, not only the single-trip load.
    assertEquals("g1", ((SLTrip) db.loadTrips(true, false, false, 0).get(0).getReading()).getGroupId());
    assertEquals(1, db.loadTripsWithPlaces().size());
  }

  @Test
  public void personalPlacesFromServerAreListedRenamedAndRetyped() throws Exception {
    storeServerTrip();

    // Only Home (level 2) is expected to pass the MANUAL filter; Work (level 1) is left out.
    List<SLPersonalPlace> places = db.loadPlaces(new DecisionLevel[] { DecisionLevel.MANUAL });
    assertEquals(1, places.size());
    SLPersonalPlace home = places.get(0);
    assertEquals("Home", home.getName());
    // 100 s and 3600 s come back as 100000 and 3600000 ms.
    assertEquals(Long.valueOf(100000L), home.getLastChanged());
    assertEquals(Long.valueOf(3600000L), home.getStayDuration());

    // renamePlace and retypePlace take the local row id, read through the PersonalPlace cast.
    long rowId = ((PersonalPlace) home).getLocalId();
    assertTrue(db.renamePlace(rowId, "Thuis"));
    assertTrue(db.retypePlace(rowId, "house"));
    // With a null filter, the changed place is expected to be the first one listed.
    assertEquals("Thuis", db.loadPlaces(null).get(0).getName());
    assertEquals("house", db.loadPlaces(null).get(0).getType());
  }

  @Test
  public void incentivesAreStoredAndOnlyActiveOnesLoaded() throws Exception {
    db.storeIncentiveData(new AwardOverview(new JSONObject(OVERVIEW)));

    List<SLIncentive> incentives = db.loadIncentives();
    assertEquals(1, incentives.size());
    SLIncentive incentive = incentives.get(0);
    assertEquals("Bike more", incentive.getName());
    assertEquals("Cycle", incentive.getDesc());
    assertEquals("City", incentive.getOwner().getName());
    assertEquals("Cycling", incentive.getIncentiveTypes().get(0).getName());
    assertEquals("Points", incentive.getReward().getPointType().getName());
    assertEquals("Gold", incentive.getReward().getBadge().getName());
    assertEquals(100000L, incentive.getStartDate());

    // Storing an overview without incentives must leave none to load, so earlier incentives are
    // not kept.
    db.storeIncentiveData(new AwardOverview(new JSONObject("{}")));
    assertTrue(db.loadIncentives().isEmpty());
  }

  @Test
  public void awardsAreStoredWithIncentiveTripsAndSummaries() throws Exception {
    AwardOverview overview = new AwardOverview(new JSONObject(OVERVIEW));
    db.storeIncentiveData(overview);
    // The award refers to incentive 10 only by id; the call before stores that incentive with its
    // name.
    db.replaceAwardData(overview);

    List<SLAward> awards = db.loadAwards();
    assertEquals(1, awards.size());
    SLAward award = awards.get(0);
    // 150 s loads as 150000 ms.
    assertEquals(Long.valueOf(150000L), award.getTimestamp());
    assertEquals("10 trips", award.getReason());
    assertEquals("Bike more", award.getIncentive().getName());
    assertEquals(Long.valueOf(77L), award.getTrips().get(0).getId());
    assertEquals("Points", award.getPointType().getName());
    // The badge belongs to the incentive's reward, not to the award, so the award's badge stays
    // null.
    assertNull(award.getBadge());

    List<SLAward> summaries = db.loadAwardSummaries();
    // Comes from awardsSummaries (units 2, badge 1), not from the award's 5 units.
    assertEquals(2.0, summaries.get(0).getUnits(), 1e-9);
    assertEquals("Gold", summaries.get(0).getBadge().getName());
  }

  @Test
  public void mobilityProfileIsStoredWithStatisticsAndSummedEmissions() throws Exception {
    // %d is the modality type; the two %s fill totalCost and the emission amount. Every statistic
    // adds totalLostTime 10.
    String statistic = "{'modalityType':%d,'weatherCondition':'dry','inRushHour':true,'totalTime':100,'totalDistance':5,"
        + "'averageSpeed':3,'totalCost':%s,'totalLostTime':10,'totalEmission':[{'emissionType':1,'amount':%s}]}";
    // The first statistic is modality 2 with cost 1.5 and emission 2.5, the second is modality 4
    // with cost 0.5 and emission 1.5; validity 1209600 s is fourteen days.
    ProfileMeasurement profile = new ProfileMeasurement(new JSONObject("{'id':5,'time':2000,'validity':1209600,'quality':1,"
        + "'reading':{'totalObservationTime':1000,'totalTravelDistance':12.5,'totalTravelTime':300,'modalityStatistics':["
        + String.format(statistic, 2, "1.5", "2.5") + "," + String.format(statistic, 4, "0.5", "1.5") + "]}}"));
    db.saveMobilityProfiles(Collections.singletonList(profile));

    ProfileMeasurement loaded = db.loadMobilityProfile(0);
    assertEquals(Long.valueOf(5L), loaded.getId());
    assertEquals(Long.valueOf(1209600000L), loaded.getValidity());
    MobilityProfile reading = (MobilityProfile) loaded.getReading();
    assertEquals(1000000L, reading.getTotalObservationTime());
    // 1.5 + 0.5 = 2.0.
    assertEquals(2.0, reading.getTotalCost(), 1e-9);
    // 10 s + 10 s = 20 s, returned as 20000 ms.
    assertEquals(20000L, reading.getTotalLostTime());
    // 2.5 + 1.5 = 4.0, summed over emission type 1.
    assertEquals(4.0, reading.getTotalEmission().get(0).getAmount(), 1e-9);
    List<SLModalityStatistic> statistics = reading.getModalityStatistics();
    assertEquals(2, statistics.size());
    assertEquals(ModalityType.BIKE, statistics.get(0).getModalityType());
    assertTrue(statistics.get(0).isInRushHour());
    // Each statistic keeps its own unsummed amount, in input order.
    assertEquals(2.5, statistics.get(0).getTotalEmission().get(0).getAmount(), 1e-9);
  }

  @Test
  public void mobilityProfileKeepsThePlacesOfItsRegularTrips() throws Exception {
    // This profile carries a commuterPattern instead of modalityStatistics.
    db.saveMobilityProfiles(Collections.singletonList(new ProfileMeasurement(new JSONObject(
        "{'id':5,'time':2000,'validity':1209600,'quality':1,'reading':{'totalObservationTime':1000,"
        + "'totalTravelDistance':12.5,'totalTravelTime':300,'commuterPattern':[" + REGULAR_TRIP + "]}}"))));

    // The regular trip saved with the profile is loadable by its server id 9 with both places.
    assertEquals("Work", db.loadRegularTrip(9).getPlaces().get(1).getName());
  }

  @Test
  public void regularTripIsStoredWithPlacesAndSegments() throws Exception {
    storeServerTrip();
    // Stores the regular trip directly rather than through a profile.
    db.replaceRegularTrip(new RegularTrip(new JSONObject(REGULAR_TRIP)));

    SLRegularTrip trip = db.loadRegularTrip(9);
    assertEquals("To work", trip.getName());
    assertEquals(28800000L, trip.getDepartureTime());
    assertEquals(ModalityType.BIKE, trip.getTripModality());
    assertEquals("Centrum", trip.getViaName());
    assertEquals("Work", trip.getPlaces().get(1).getName());
    // Same flattening as for trips: 2 + 1 points.
    assertEquals(3, db.loadRegularTripSegmentLocations(9).size());
    assertEquals(1, db.loadRegularTrips().size());
  }
}
