package nl.selvoto.travelkit.adapter;

// Empty class without members.
class Placeholder2
{
}
